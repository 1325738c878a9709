/*
 * Empty class with no fields or methods; only its type exists.
 */
package com.zm.jinshimall.module.live.entity;

public class HistoryLiveMessage {
}
