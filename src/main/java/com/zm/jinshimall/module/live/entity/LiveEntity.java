/*
 * Serializable data holder for one live session: ids, owner name, picture, state, and start and
 * end times as text.
 */
package com.zm.jinshimall.module.live.entity;

import java.io.Serializable;

public class LiveEntity implements Serializable {
    public String endTime;
    public int liveId;
    public String picture;
    public String startTime;
    public int state;
    public int userId;
    public String userName;
}
