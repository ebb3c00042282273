package cn.jiguang.api;

/**
 * The library's modules.
 */
public enum SdkType {
    /**
     * WakeupSdkInfo uses these names as report keys, so renaming one changes the report.
     */
    JCORE, JANALYTICS, JSHARE, JPUSH
}
