package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the oven (the device): a simulated oven with a target temperature and a cook time.
 * Temperatures are kept in tenths of a degree Celsius. While cooking, the current temperature
 * moves toward the target; otherwise it moves back to room temperature. When the time is up the
 * oven stops. Its clock is SystemClock.elapsedRealtime(). Each state change is recorded as a
 * property snapshot and published on the device's topics.
 */
class Oven {

    /** The oven's own identity, as it reports it when it joins a network. */
    static final String PHYSICAL_ID = "0C8B95A1F2E4";
    static final long SUB_DOMAIN_ID = 1L;

    static final int WORK_NOTHING_SET = 1;
    static final int WORK_STOPPED = 2;
    static final int WORK_COOKING = 3;

    private static final int ROOM_TENTHS = 250;
    /** Heating and cooling speed: 10 degrees Celsius a minute. */
    private static final double TENTHS_PER_MS = 100.0 / 60000;
    /** Above 230 degrees Celsius the oven raises its "overheat" fault. */
    private static final int OVERHEAT_TENTHS = 2300;

    private final ACSocketManager sockets;
    private final Handler handler;
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private long logicalId;
    private int workState = WORK_NOTHING_SET;
    private int targetTenths;
    private int durationMinutes;
    private long endAt;
    private double currentTenths = ROOM_TENTHS;
    private long updatedAt = SystemClock.elapsedRealtime();
    private long promptSoundFlag;
    private int overheat;
    private final List<JsonObject> history = new ArrayList<>();

    Oven(ACSocketManager sockets, Handler handler) {
        this.sockets = sockets;
        this.handler = handler;
    }

    /** The oven joins a network and connects to the cloud, which knows it by its logical id. */
    synchronized void join(long logicalId) {
        this.logicalId = logicalId;
        sockets.publish("zc-status", logicalId, "{\"online\":true}");
    }

    synchronized long getLogicalId() {
        return logicalId;
    }

    synchronized void cook(int targetTenths, int minutes) {
        update();
        this.workState = WORK_COOKING;
        this.targetTenths = targetTenths;
        this.durationMinutes = minutes;
        this.endAt = updatedAt + minutes * 60000L;
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, minutes * 60000L);
        changed();
    }

    synchronized void stop() {
        update();
        if (workState == WORK_COOKING) {
            workState = WORK_STOPPED;
            handler.removeCallbacks(timeUp);
            changed();
        }
    }

    synchronized void setPromptSoundFlag(long flag) {
        update();
        promptSoundFlag = flag;
        changed();
    }

    /** The current properties (Celsius). */
    synchronized JsonObject state() {
        update();
        return properties();
    }

    /** The recorded property snapshots, oldest first. */
    synchronized List<JsonObject> history() {
        return new ArrayList<>(history);
    }

    /** The fault flags as [{"category":..,"value":..}]. */
    synchronized JsonArray faultStatus() {
        update();
        JsonObject fault = new JsonObject();
        fault.addProperty("category", "overheat");
        fault.addProperty("value", overheat);
        JsonArray faults = new JsonArray();
        faults.add(fault);
        return faults;
    }

    /** Brings the temperature and the cook time up to the clock's time. */
    private synchronized void update() {
        long now = SystemClock.elapsedRealtime();
        boolean timeIsUp = workState == WORK_COOKING && now >= endAt;
        if (timeIsUp) {
            approach(targetTenths, endAt - updatedAt);
            updatedAt = endAt;
            workState = WORK_STOPPED;
            handler.removeCallbacks(timeUp);
        }
        approach(workState == WORK_COOKING ? targetTenths : ROOM_TENTHS, now - updatedAt);
        updatedAt = now;
        if (timeIsUp) {
            changed();
        }
        int fault = currentTenths > OVERHEAT_TENTHS ? 1 : 0;
        if (fault != overheat) {
            overheat = fault;
            if (logicalId != 0) {
                sockets.publish("zc-warning", logicalId, "{\"_faults_overheat\":" + fault + "}");
            }
        }
    }

    private void approach(int goalTenths, long ms) {
        double step = ms * TENTHS_PER_MS;
        if (currentTenths < goalTenths) {
            currentTenths = Math.min(goalTenths, currentTenths + step);
        } else {
            currentTenths = Math.max(goalTenths, currentTenths - step);
        }
    }

    /** Records a snapshot and publishes it on the property topic. */
    private void changed() {
        JsonObject snapshot = properties();
        history.add(snapshot);
        if (logicalId != 0) {
            sockets.publish("zc-property", logicalId, snapshot.toString());
        }
    }

    private JsonObject properties() {
        int target = workState == WORK_NOTHING_SET ? 0 : targetTenths;
        int current = (int) Math.round(currentTenths);
        long minutesLeft = workState == WORK_COOKING ? (endAt - updatedAt + 59999) / 60000 : 0;
        JsonObject p = new JsonObject();
        p.addProperty("workState", workState);
        p.addProperty("temperatureTargetHigh", target / 10);
        p.addProperty("temperatureTargetLow", target % 10);
        p.addProperty("temperatureCurrentHigh", current / 10);
        p.addProperty("temperatureCurrentLow", current % 10);
        p.addProperty("cookHourTarget", durationMinutes / 60);
        p.addProperty("cookMinuteTarget", durationMinutes % 60);
        p.addProperty("cookLeftHour", minutesLeft / 60);
        p.addProperty("cookLeftMinute", minutesLeft % 60);
        p.addProperty("promptSoundFlag", promptSoundFlag);
        return p;
    }
}
