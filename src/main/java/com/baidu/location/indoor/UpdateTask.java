/*
 * A TimerTask that, on each scheduled run, asks the CompassManager to recompute its heading.
 */
package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * 定时根据传感器数据更新方向
 */
class UpdateTask extends TimerTask {
    private final CompassManager compass;

    UpdateTask(CompassManager compass) {
        this.compass = compass;
    }

    @Override
    public void run() {
        compass.updateHeading();
    }
}
