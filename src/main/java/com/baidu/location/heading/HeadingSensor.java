/*
 * Detects steps from accelerometer magnitude and reports each one with an estimated length and an
 * orientation-sensor azimuth. start() registers sensorListener and schedules SampleTimerTask,
 * which calls onSample every 30 ms on the timer thread. onSample snapshots accelValues and
 * orientationValues, keeps a 31-sample window whose variance drives stableState and confidence,
 * and feeds a 6-slot ring that detectTurn scans for a sharp magnitude drop. On each detected step
 * it derives the step length from the magnitude range seen since the previous step and adjusts the
 * azimuth by headingOffset. If listening is true, it passes both to the callback. The synchronized
 * getters report neutral values until 20 samples exist.
 */
package com.baidu.location.heading;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

public class HeadingSensor {

    // 航向回调接口
    public interface HeadingCallback {
        void onHeadingChanged(double stepLength, double headingDegrees);
    }

    // ---------- 常量 ----------
    private static final int WINDOW_SIZE = 31;           // 幅值方差窗口
    /**
     * detectTurn compares the newest value with the 5 before it, so the ring holds exactly 6.
     */
    private static final int TURN_RING_SIZE = 6;         // 转向检测环形缓冲
    private static final long SAMPLE_INTERVAL_MS = 30;   // 采样间隔
    private static final int MIN_SAMPLE_COUNT = 20;      // 最少采样数才输出

    // ---------- 传感器 ----------
    SensorManager sensorManager;
    private Sensor accelSensor;
    Sensor orientationSensor;
    private int sensorDelay;
    private HeadingCallback headingCallback;

    // ---------- 采样计时器 ----------
    Timer updateTimer;
    private boolean sensing;

    public SensorEventListener sensorListener;

    // ---------- 状态标志 ----------
    private int confidence = 1;    // 运动可信度
    volatile int stableState = 1;  // 稳定/运动

    // ---------- 采样数据 ----------
    int eventCounter;
    int sampleCount;
    float[] accelValues = {0, 0, 0};         // 加速度 x/y/z
    double[] orientationValues = {0, 0, 0};  // 方向传感器数据, [0] 为方位角

    // ---------- 高通滤波 ----------
    private float[] lowPassOutput = new float[3];
    private static final float LOW_PASS_ALPHA = 0.8f;
    private static final float LOW_PASS_ONE_MINUS_ALPHA = 1.0f - LOW_PASS_ALPHA;

    // ---------- 稳定检测 ----------
    private double[] magnitudeWindow;                 // 幅值环形缓冲
    private int windowIndex;
    private static final double STABLE_THRESHOLD = 0.3;

    // ---------- 转向检测 ----------
    private double[] turnRing;                        // 转向环形缓冲
    private int turnRingIndex;
    private long lastTurnTime;
    /**
     * A step needs an older magnitude to exceed the newest by more than this amount.
     */
    private double turnThreshold = 1.6;
    /**
     * Minimum milliseconds between two detected steps.
     */
    private int turnIntervalMs = 440;

    // ---------- 输出 ----------
    private int turnCount;

    // ---------- 步长计算 ----------
    private int stepCount;                            // 自上次检测以来的采样数
    private double magnitudeMax;
    /**
     * Starts at 100 so the first real magnitude replaces it.
     */
    private double magnitudeMin;
    private double minStepLength = 0.5;
    private double stepLength = minStepLength;        // 初始步长
    private double maxStepLength = 0.85;
    /**
     * Step length is the fourth root of (max - min) times 0.42, clamped to [0.5, 0.85]; a range of
     * 16 gives 2 * 0.42 = 0.84.
     */
    private double stepLengthScale = 0.42;

    // ---------- 航向计算 ----------
    private int lastHeading = -1;
    private float headingOffset = 0;                  // 航向偏移
    int recentStepCount = 20;                          // 静止判定配置
    int lastLng = 0;
    double[] recentSteps = new double[recentStepCount];

    /**
     * onSample invokes the callback only while this is true; it starts false.
     */
    boolean listening = false;

    // ========================================================
    //  构造
    // ========================================================

    public HeadingSensor(Context context, HeadingCallback callback) {
        // Delegates with SENSOR_DELAY_GAME, then stores the callback.
        this(context, SensorManager.SENSOR_DELAY_GAME);
        headingCallback = callback;
    }

    private HeadingSensor(Context context, int delay) {
        sampleCount = 0;
        magnitudeWindow = new double[WINDOW_SIZE];
        windowIndex = 0;
        turnRing = new double[TURN_RING_SIZE];
        turnRingIndex = 0;
        lastTurnTime = 0L;
        turnCount = 0;
        stepCount = 0;
        magnitudeMax = 0;
        magnitudeMin = 100;

        // The listener is created before the sensor lookup, so it exists even if the lookup throws
        // and both sensors stay null.
        sensorListener = new HeadingSensorListener(this);
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorDelay = delay;
            accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        } catch (Exception ignored) {}
    }

    // ========================================================
    //  启停
    // ========================================================

    public void start() {
        // Without an accelerometer sensing stays false, while the orientation sensor is still
        // registered; stop() unregisters it either way.
        if (sensing) return;

        if (accelSensor != null) {
            try {
                sensorManager.registerListener(sensorListener, accelSensor, sensorDelay);
            } catch (Exception ignored) {}

            // A non-daemon thread; its first run is after 500 ms, then runs repeat with a 30 ms
            // delay between them.
            updateTimer = new Timer("UpdateData", false);
            SampleTimerTask task = new SampleTimerTask(this);
            updateTimer.schedule(task, 500, SAMPLE_INTERVAL_MS);

            // Set only here, so a device without an accelerometer never starts the timer.
            sensing = true;
        }
        if (orientationSensor != null) {
            try {
                sensorManager.registerListener(sensorListener, orientationSensor, sensorDelay);
            } catch (Exception ignored) {}
        }
    }

    public void stop() {
        try {
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception ignored) {}
        // The timer exists only while sensing, so this return avoids cancelling a null timer.
        if (!sensing) return;
        updateTimer.cancel();
        updateTimer.purge();
        // A cancelled Timer cannot be reused, so it is cleared and start() builds a new one.
        updateTimer = null;
        sensing = false;
    }

    // ========================================================
    //  工具方法
    // ========================================================

    private double interpolateAngle(double from, double to, double t) {
        // Wraps the difference to the short way round: from 350 to 10 gives -340, corrected to
        // +20, so t = 0.5 yields 360, which is left unnormalized.
        double delta = to - from;
        if (delta < -180.0) delta += 360.0;
        else if (delta > 180.0) delta -= 360.0;
        return from + t * delta;
    }

    private double variance(double[] arr) {
        int n = arr.length;
        double sum = 0.0;
        for (int i = 0; i < n; i++) sum += arr[i];
        double mean = sum / n;
        double sqSum = 0.0;
        for (int i = 0; i < n; i++)
            sqSum += (arr[i] - mean) * (arr[i] - mean);
        // Sample variance dividing by n - 1; with the 31-slot window that is 30.
        return sqSum / (n - 1);
    }

    private void pushMagnitude(double value) {
        turnRing[turnRingIndex % TURN_RING_SIZE] = value;
        turnRingIndex++;
        // Keeps the index in 0..5, so (index - 1) mod 6 is always the slot just written.
        turnRingIndex %= TURN_RING_SIZE;
    }

    private synchronized void addFlags(int flags) {
        // ORs bits into confidence, so addFlags(0) leaves it unchanged.
        confidence |= flags;
    }

    /**
     * 高通滤波，去除重力分量
     */
    private float[] highPassFilter(float x, float y, float z) {
        float[] result = new float[3];
        // Each axis keeps 80% of its previous estimate plus 20% of the new reading; subtracting
        // that slowly moving part leaves the fast-changing part.
        lowPassOutput[0] = lowPassOutput[0] * LOW_PASS_ALPHA + x * LOW_PASS_ONE_MINUS_ALPHA;
        lowPassOutput[1] = lowPassOutput[1] * LOW_PASS_ALPHA + y * LOW_PASS_ONE_MINUS_ALPHA;
        lowPassOutput[2] = lowPassOutput[2] * LOW_PASS_ALPHA + z * LOW_PASS_ONE_MINUS_ALPHA;
        result[0] = x - lowPassOutput[0];
        result[1] = y - lowPassOutput[1];
        result[2] = z - lowPassOutput[2];
        return result;
    }

    final boolean hasMotion() {
        // Any entry above 1e-7 counts as motion; an all-zero array means none.
        for (int i = 0; i < recentStepCount; i++)
            if (recentSteps[i] > 1.0E-7) return true;
        return false;
    }

    // ========================================================
    //  核心算法
    // ========================================================

    /**
     * 转向检测算法
     * 将当前幅值与前5个历史幅值比较，检测大幅跳变
     */
    private boolean detectTurn(double threshold) {
        for (int i = 1; i <= 5; i++) {
            // Adding the size twice keeps the index non-negative, since index - 1 - i can reach
            // -6. Example: an older 11.5 against a newest 9.8 differs by 1.7, which exceeds 1.6.
            if (turnRing[(((turnRingIndex - 1 - i) + TURN_RING_SIZE) + TURN_RING_SIZE) % TURN_RING_SIZE]
                    - turnRing[(turnRingIndex - 1 + TURN_RING_SIZE) % TURN_RING_SIZE] > threshold)
                return true;
        }
        return false;
    }

    /**
     * 每次采样的核心处理
     */
    final void onSample() {
        // sampleCount is not advanced here, so nothing is processed until it reaches 20.
        if (sampleCount < MIN_SAMPLE_COUNT) return;

        long now = System.currentTimeMillis();

        float[] accel = new float[3];
        // Copies are taken so every value below comes from one snapshot, even if the arrays are
        // rewritten during this run.
        System.arraycopy(accelValues, 0, accel, 0, 3);
        double[] orientation = new double[3];
        System.arraycopy(orientationValues, 0, orientation, 0, 3);

        double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        magnitudeWindow[windowIndex] = magnitude;
        pushMagnitude(magnitude);
        stepCount++;

        // After a reset both bounds equal the current magnitude, so one else-if is enough to widen
        // either side.
        if (magnitude > magnitudeMax) {
            magnitudeMax = magnitude;
        } else if (magnitude < magnitudeMin) {
            magnitudeMin = magnitude;
        }

        windowIndex++;
        // The variance is evaluated once per 31 samples, about every 930 ms at 30 ms spacing.
        if (windowIndex == WINDOW_SIZE) {
            windowIndex = 0;
            double variance = variance(magnitudeWindow);
            // State 0 is kept only when it was already 0 and the variance is below 0.3; every
            // other case sets 1 and ORs 1 into confidence.
            if (stableState == 0 && variance < STABLE_THRESHOLD) {
                addFlags(0);
                stableState = 0;
            } else {
                addFlags(1);
                stableState = 1;
            }
        }

        if (now - lastTurnTime > turnIntervalMs && detectTurn(turnThreshold)) {
            turnCount++;
            lastTurnTime = now;
            double azimuth = orientation[0];

            // 计算步长
            if (stepCount < 40 && stepCount > 0) {
                stepLength = Math.sqrt(Math.sqrt(magnitudeMax - magnitudeMin)) * stepLengthScale;
                if (stepLength > maxStepLength) {
                    stepLength = maxStepLength;
                } else if (stepLength < minStepLength) {
                    stepLength = minStepLength;
                }
            } else {
                stepLength = minStepLength;
            }

            // A single wrap assumes the offset stays within one turn: 350 plus an offset of 20
            // gives 370, then 10.
            azimuth += headingOffset;
            if (azimuth > 360.0) azimuth -= 360.0;
            if (azimuth < 0.0) azimuth += 360.0;

            // The count restarts at 1 for the current sample, and min/max restart from it for the
            // next step's range.
            stepCount = 1;
            magnitudeMin = magnitude;
            magnitudeMax = magnitude;

            if (listening) {
                headingCallback.onHeadingChanged(stepLength, azimuth);
            }
        }
    }

    // ========================================================
    //  状态查询
    // ========================================================

    public synchronized int getTurnCount() {
        // Returns -1 during warm-up so callers can tell that no step count exists yet.
        if (sampleCount < MIN_SAMPLE_COUNT) return -1;
        return turnCount;
    }

    public synchronized int getConfidence() {
        if (sampleCount < MIN_SAMPLE_COUNT) return 1;
        return confidence;
    }

    public synchronized void resetFlags() {
        // Cleared to 0; the next window that is not stable ORs 1 back in.
        confidence = 0;
    }
}
