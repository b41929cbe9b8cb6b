/*
 * Turns accelerometer and orientation readings, and gyroscope readings when enabled and supported,
 * into step events carrying an estimated step length and a heading. A sensor listener fills the
 * shared reading fields, and start() schedules a timer task on its own thread. updateHeading keeps
 * acceleration magnitudes in a 31-sample variance window and a 6-sample ring buffer. It reports a
 * step when the latest magnitude sits more than 1.6 below one of the five before it and at least
 * 440 ms have passed since the last step. Each step updates the heading and step count, and may
 * notify the OrientationListener; stop() unregisters the sensors and cancels the timer.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.GyroHeading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * 用于获取传感器数据计算方向
 */
public class CompassManager {
    /**
     * Period of the timer task scheduled in start(); the first run waits 500 ms, then it repeats
     * every 30 ms.
     */
    private final long updateInterval; // in ms
    /**
     * Below 20, updateHeading does nothing, getStatus returns 1 and getHeadingCount returns -1, so
     * early unsettled readings are ignored.
     */
    int accelReadingCount;
    int orientationReadingCount;
    private boolean started;
    private Sensor accelSensor;
    Sensor orientationSensor;
    private Sensor gyroSensor;
    private CompassManager.OrientationListener orientationListener;
    boolean reliable;
    private boolean enabled;
    private boolean enableHandled;
    /**
     * Set back to 1 after each full window unless it was already 0 and the window variance was
     * under 0.3.
     */
    volatile int samplingMode;
    /**
     * Bit flags: addStatus ORs bits in, resetStatus clears them to 0.
     */
    private int status;
    private float[] gravity;
    float[] accelValues;
    double[] orientationValues;
    private int windowSize;
    /**
     * Circular window of the last 31 magnitudes; its variance is computed each time windowIndex
     * wraps to 0.
     */
    private double[] magnitudeWindow;
    private int windowIndex;
    /**
     * Ring of the six most recent magnitudes, read by isMoving; historyIndex always points at the
     * slot written next.
     */
    private double[] magnitudeHistory;
    private int historyIndex;
    Timer timer;
    private long lastStepTime;
    private int headingCount;
    /**
     * Samples since the last step (reset to 1 at each step); the step-length formula only applies
     * while it is between 1 and 39.
     */
    private int stepSampleCount;
    private double lastMagnitude;
    private double maxMagnitude;
    private double minMagnitude;
    private double minStepLength;
    private double stepLength;
    private double maxStepLength;
    private double stepLengthFactor;
    private int lastState;
    /**
     * Added to the azimuth before it is wrapped into 0 to 360.
     */
    private float headingOffset;
    int bufferSize;
    int sampleCount;
    double[] sampleBuffer;
    boolean reportAll;
    /**
     * Stays -1 until the first step is detected.
     */
    private double heading;
    private String sensorMask;
    SensorManager sensorManager;
    private int samplingRate;
    private double stepThreshold;
    private int minStepInterval;
    public SensorEventListener listener;

    private CompassManager(Context context, int samplingRate) {
        this.updateInterval = 30L; 
        this.reliable = true;
        this.enabled = false;
        this.enableHandled = false;
        this.samplingMode = 1;
        this.status = 1; 
        
        this.gravity = new float[3];
        this.accelValues = new float[]{0.0F, 0.0F, 0.0F};
        this.orientationValues = new double[]{0.0D, 0.0D, 0.0D};
        this.windowSize = 31;
        this.magnitudeWindow = new double[this.windowSize];
        this.windowIndex = 0;
        this.magnitudeHistory = new double[6];
        this.historyIndex = 0;
        this.lastStepTime = 0L;
        this.headingCount = 0;
        this.stepSampleCount = 0;
        this.lastMagnitude = 0.0D;
        this.maxMagnitude = 0.0D;
        this.minMagnitude = 100.0D;
        
        this.minStepLength = 0.5D;
        this.stepLength = this.minStepLength;
        this.maxStepLength = 0.85D;
        this.stepLengthFactor = 0.42D;
        
        this.lastState = -1;
        this.headingOffset = 0.0F;  // head校正
        this.bufferSize = 20;
        this.sampleCount = 0;
        this.sampleBuffer = new double[bufferSize];
        this.reportAll = false;
        this.heading = -1.0D;
        this.sensorMask = null;
        this.listener = new SensorListener(this);
        // A step needs the magnitude to drop by more than 1.6 within the last six samples, and at
        // least 440 ms since the previous step.
        this.stepThreshold = 1.6D;
        this.minStepInterval = 440;
        
        // Any failure is swallowed, leaving sensorManager or the sensors null; start() skips null
        // sensors. The gyroscope is looked up only when GyroHeading is supported, so setEnabled
        // registers nothing otherwise.
        try {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.samplingRate = samplingRate; // 采样率
            this.accelSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (GyroHeading.isSupported()) {
                this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            this.buildSensorMask();
        } catch (Exception e) {
        }

    }

    /**
     * The listener is called from the timer thread on reported steps, so it must be non-null once
     * steps can occur.
     */
    public CompassManager(Context context, CompassManager.OrientationListener listener) {
        this(context, SensorManager.SENSOR_DELAY_GAME);
        this.orientationListener = listener;
    }

    /**
     * Moves from one angle toward another along the shorter arc: from 350 to 10 with factor 0.5,
     * delta -340 becomes 20 and the result is 360. The result is not wrapped back into 0 to 360.
     */
    private double interpolateAngle(double from, double to, double factor) {
        double delta = to - from;
        if(delta < -180.0D) {
            delta += 360.0D;
        } else if(delta > 180.0D) {
            delta -= 360.0D;
        }

        return delta * factor + from;
    }

    /**
     * Sample variance, dividing the squared deviations by n - 1 (30 for the 31-value window).
     */
    private double variance(double[] values) {
        int length = values.length;
        double mean = 0.0D;

        int index;
        for(index = 0; index < length; ++index) {
            mean += values[index];
        }

        mean /= length;
        double sum = 0.0D;

        for(index = 0; index < length; ++index) {
            sum += (values[index] - mean) * (values[index] - mean);
        }

        return sum / (length - 1);
    }

    /**
     * Stores into the ring slot and advances the index modulo 6, so the oldest of six values is
     * overwritten.
     */
    private void addOrientation(double value) {
        this.magnitudeHistory[this.historyIndex % 6] = value;
        ++this.historyIndex;
        this.historyIndex %= 6;
    }

    /**
     * Passing 0 leaves status unchanged, so only flag 1 ever sets a bit here.
     */
    private synchronized void addStatus(int flag) {
        this.status |= flag;
    }

    /**
     * Tracks gravity with an exponential low-pass (alpha 0.8) and returns the reading minus it:
     * from zero gravity, x = 10 gives gravity 2 and result 8.
     */
    private float[] highPassFilter(float x, float y, float z) {
        float[] result = new float[3];
        float alpha = 0.8F;
        this.gravity[0] = this.gravity[0] * alpha + (1.0F - alpha) * x;
        this.gravity[1] = this.gravity[1] * alpha + (1.0F - alpha) * y;
        this.gravity[2] = this.gravity[2] * alpha + (1.0F - alpha) * z;
        result[0] = x - this.gravity[0];
        result[1] = y - this.gravity[1];
        result[2] = z - this.gravity[2];
        return result;
    }

    /**
     * True when any of the five older magnitudes exceeds the newest one by more than the
     * threshold, meaning a sharp recent drop.
     */
    private boolean isMoving(double threshold) {
        for(int offset = 1; offset <= 5; ++offset) {
            // The extra +12 keeps the operand non-negative, since historyIndex - 1 - offset can
            // reach -6. With historyIndex 0 the newest slot is 5 and offset 1 reads slot 4.
            int index = (this.historyIndex - 1 - offset + 6 + 6) % 6;
            
            double difference = this.magnitudeHistory[index] - this.magnitudeHistory[(this.historyIndex - 1 + 6) % 6];
            if(difference > threshold) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as any buffered sample exceeds 1e-7; an all-zero or all-negative buffer gives
     * false.
     */
    final boolean hasSignal() {
        boolean found = false;

        for(int index = 0; index < this.bufferSize; ++index) {
            if(this.sampleBuffer[index] > 1.0E-7D) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Builds a string of '0'/'1', one position per listed sensor type, marking which types the
     * device reports. It has 9 characters on API 18 and later and 7 before; a device with only an
     * accelerometer and gyroscope gives "100100000". On an exception sensorMask stays null.
     */
    private void buildSensorMask() {
        try {
            List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
            HashMap<Integer, Integer> typeIndex = new HashMap<Integer, Integer>();
            typeIndex.put(Sensor.TYPE_ACCELEROMETER, 0);
            typeIndex.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            typeIndex.put(Sensor.TYPE_GRAVITY, 2);
            typeIndex.put(Sensor.TYPE_GYROSCOPE, 3);
            typeIndex.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            typeIndex.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            typeIndex.put(Sensor.TYPE_PRESSURE, 6);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                typeIndex.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                typeIndex.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int size = typeIndex.size();
            char[] mask = new char[size];
            
            for(int index = 0; index < size; ++index) {
                mask[index] = '0';
            }

            Iterator<Sensor> iterator = sensorList.iterator();

            while(iterator.hasNext()) {
                Sensor sensor = iterator.next();
                int type = sensor.getType();
                if(typeIndex.get(type) != null) {
                    int position = typeIndex.get(type);
                    // Guards positions 7 and 8, which exist only when the uncalibrated types were
                    // added.
                    if(position < size) {
                        mask[position] = '1';
                    }
                }
            }

            this.sensorMask = new String(mask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void disable() {
        this.reliable = false;
    }

    final void updateHeading() {
        if(this.accelReadingCount >= 20) {
            
            long now = System.currentTimeMillis(); // 系统时间

            // 加速度
            float[] accel = new float[3];
            // Copies the shared readings so the whole pass uses one snapshot, even if sensor
            // callbacks rewrite the fields meanwhile.
            System.arraycopy(this.accelValues, 0, accel, 0, 3);
            
            double[] orient = new double[3];
            System.arraycopy(this.orientationValues, 0, orient, 0, 3);
            
            float squareSum = accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2];
            double magnitude = Math.sqrt(squareSum);
            this.magnitudeWindow[this.windowIndex] = magnitude;
            
            // 记录历史数据 
            this.addOrientation(magnitude);
            
            ++this.stepSampleCount;
            // Because of the else-if, a single sample updates at most one of the two extremes.
            if(magnitude > this.maxMagnitude) {
                // 最大值
                this.maxMagnitude = magnitude;
            } else if(magnitude < this.minMagnitude) {
                // 最小值
                this.minMagnitude = magnitude;
            }
            
            ++this.windowIndex;
            if(this.windowIndex == this.windowSize) {
                this.windowIndex = 0;
                double windowVariance = this.variance(this.magnitudeWindow);
                // Variance below 0.3 means the 31 magnitudes barely changed, but mode 0 is kept
                // only if it was already 0.
                if(this.samplingMode == 0 && windowVariance < 0.3D) {
                    this.addStatus(0);
                    this.samplingMode = 0;
                } else {
                    this.addStatus(1);
                    this.samplingMode = 1;
                }
            }

            if(now - this.lastStepTime > this.minStepInterval) {
                boolean moved = false;
                if(this.isMoving(this.stepThreshold)) {
                    moved = true;
                }

                // 如果走动了
                if(moved) {
                    // 设置定位时间 计时
                    ++this.headingCount;
                    this.lastStepTime = now;
                    
                    double megAzimuth = orient[0]; // 磁场方位角
                    
                    boolean fromGyro = false;
                    // The gyroscope azimuth is used only when reliable (no registration failure)
                    // and enabled via setEnabled.
                    if(this.reliable && this.enabled) {
                        if(GyroHeading.isSupported()) { 
                            // 获取陀螺仪数据
                            double[] gyroOrientation = GyroHeading.getOrientation();
                            megAzimuth = gyroOrientation[0];
                            fromGyro = true;
                            // NaN or negative gyroscope azimuths fall back to the orientation
                            // sensor, but fromGyro stays true, so the listener is still notified.
                            if(Double.isNaN(megAzimuth) || megAzimuth < 0.0D) {
                                megAzimuth = orient[0];
                            }
                        }
                    }

                    if(this.stepSampleCount < 40 && this.stepSampleCount > 0) {
                        // Fourth root of the magnitude swing times 0.42, clamped to 0.5 to 0.85: a
                        // swing of 4 gives 1.414 × 0.42 ≈ 0.59, and a swing of 16 gives 0.84.
                        this.stepLength = Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude)) * this.stepLengthFactor;
                        if(this.stepLength > this.maxStepLength) {
                            this.stepLength = this.maxStepLength;
                        } else if(this.stepLength < this.minStepLength) {
                            this.stepLength = this.minStepLength;
                        }
                    } else {
                        this.stepLength = this.minStepLength;
                    }

                    // A single ±360 adjustment suffices while azimuth plus offset stays within one
                    // turn of the range.
                    double correctedHeading = megAzimuth + this.headingOffset;
                    if(correctedHeading > 360.0D) {
                        correctedHeading -= 360.0D;
                    }

                    if(correctedHeading < 0.0D) {
                        correctedHeading += 360.0D;
                    }

                    // Restarts the per-step statistics from the current sample so the next step
                    // length measures only its own swing.
                    this.stepSampleCount = 1; 
                    this.maxMagnitude = this.minMagnitude = magnitude;
                    this.heading = correctedHeading;
                    
                    // Without reportAll, steps whose heading came only from the orientation sensor
                    // update heading and headingCount silently.
                    if(this.reportAll || fromGyro) {
                        this.orientationListener.onHeadingChanged(this.stepLength, correctedHeading);
                    }
                }
            }
        }

    }

    public void start() {
        if(!this.started) {
        	// 有加速度传感器
            if(this.accelSensor != null) {
                // A registration failure marks the readings unreliable (disabling the gyroscope
                // heading) but the timer is still started.
                try {
                    this.sensorManager.registerListener(this.listener, this.accelSensor, this.samplingRate);
                } catch (Exception e) {
                	// 传感器获取失败-则不可靠
                    this.reliable = false;
                }
                // 创建一个定时器
                this.timer = new Timer("UpdateData", false);
                UpdateTask task = new UpdateTask(this);
                
                this.timer.schedule(task, 500L, updateInterval);
                // started becomes true only when an accelerometer exists, since the timer depends
                // on it.
                this.started = true;
            }

            if(this.orientationSensor != null) {
                try {
                    this.sensorManager.registerListener(this.listener, this.orientationSensor, this.samplingRate);
                } catch (Exception e) {
                    this.reliable = false;
                }
            }

        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The gyroscope is registered once per start/stop cycle; stop() clears enableHandled so a
        // later setEnabled(true) registers it again.
        if(enabled && !this.enableHandled) {
            if(this.gyroSensor != null) {
                try {
                    this.sensorManager.registerListener(this.listener, this.gyroSensor, this.samplingRate);
                } catch (Exception e) {
                    this.disable();
                }
            }
            this.enableHandled = true;
        }

    }

    public void stop() {
        if(this.started) {
            try {
                // Unregistering the listener without a sensor removes it from every sensor it was
                // registered for, gyroscope included.
                this.sensorManager.unregisterListener(this.listener);
            } catch (Exception e) {
            }

            if(GyroHeading.isSupported()) {
                GyroHeading.release();
            }

            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
            this.started = false;
            this.enableHandled = false;
        }

    }

    public synchronized int getStatus() {
        return this.accelReadingCount < 20 ? 1 : this.status;
    }

    public synchronized int getHeadingCount() {
        return this.accelReadingCount < 20 ? -1 : this.headingCount;
    }

    public double getHeading() {
        return this.heading;
    }

    public synchronized void resetStatus() {
        this.status = 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    protected String getSensorMask() {
        return this.sensorMask;
    }

    public interface OrientationListener {
        void onHeadingChanged(double stepLength, double heading);
    }
}
