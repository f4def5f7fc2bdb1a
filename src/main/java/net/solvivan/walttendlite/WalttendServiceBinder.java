/*
 * Serves the remote interface inside the service by forwarding each call to the owning
 * WalttendService. Counter, threshold, interval, calibration, wake-lock and save calls go straight
 * to service.recorder. The service-enabled, notify and site-id settings go to service.settings,
 * where each write opens an edit, sets one value and commits it. Every recorder call reads
 * service.recorder directly, so the recorder has to be set before clients call in.
 */
package net.solvivan.walttendlite;

final class WalttendServiceBinder
        extends WalttendServiceInterfaceStub {

    @Override
    public final int removeCounter(int i) {
        return service.recorder.removeCounter(i);
    }

    @Override
    public final void setThreshold(float threshold) {
        service.recorder.setThreshold(threshold);
    }

    @Override
    public final void setCounterRunning(int i, boolean enabled) {
        service.recorder.setCounterRunning(i, enabled);
    }

    @Override
    public final void setMinimumInterval(long interval) {
        service.recorder.setMinimumInterval(interval);
    }

    @Override
    public final void setSiteId(String s) {
        // Each setting write is its own edit and commit, so changing several settings commits
        // several times.
        service.settings.beginEdit().setSiteId(s).commit();
    }

    @Override
    public final void setServiceEnabled(boolean allowed) {
        service.settings.beginEdit().setServiceEnabled(allowed).commit();
    }

    @Override
    public final void setCalibration(float values[]) {
        service.recorder.setCalibration(values);
    }

    @Override
    public final boolean usesWakeLock() {
        return service.recorder.usesWakeLock();
    }

    @Override
    public final int addCounter() {
        return service.recorder.addCounter();
    }

    @Override
    public final int getCounter(int i) {
        return service.recorder.getCounter(i);
    }

    @Override
    public final void setNotifyEnabled(boolean flag) {
        service.settings.beginEdit().setNotifyEnabled(flag).commit();
    }

    @Override
    public final int getCounterCount() {
        return service.recorder.getCounterCount();
    }

    @Override
    public final long getStartDate(int i) {
        return service.recorder.getStartDate(i);
    }

    @Override
    public final int getCounterToday() {
        return service.recorder.getCounterToday();
    }

    @Override
    public final boolean isCounterRunning(int i) {
        return service.recorder.isCounterRunning(i);
    }

    @Override
    public final int getCounterYesterday() {
        return service.recorder.getCounterYesterday();
    }

    @Override
    public final int resetCounter(int i) {
        return service.recorder.resetCounter(i);
    }

    @Override
    public final long getMinimumInterval() {
        return service.recorder.getMinimumInterval();
    }

    @Override
    public final float getThreshold() {
        return service.recorder.getThreshold();
    }

    @Override
    public final float[] getCalibration() {
        return service.recorder.getCalibration();
    }

    @Override
    public final void saveCounters() {
        service.recorder.saveCounters();
    }

    @Override
    public final void saveSettings() {
        // Saving settings goes to the recorder, not to service.settings, whose edits commit on
        // their own.
        service.recorder.saveSettings();
    }

    @Override
    public final boolean isServiceEnabled() {
        return service.settings.isServiceEnabled();
    }

    @Override
    public final boolean isNotifyEnabled() {
        return service.settings.isNotifyEnabled();
    }

    @Override
    public final String getSiteId() {
        // Reads back the name of the selected site in settings, not a stored copy of the string
        // given to setSiteId.
        return service.settings.getSelectedSite().getName();
    }

    WalttendServiceBinder(WalttendService service) {
        super();
        this.service = service;
    }

    /**
     * The owning service, whose recorder and settings fields are read anew on every call, so
     * replacing them takes effect at once.
     */
    final WalttendService service;
}
