package net.solvivan.walttendlite;

final class WalttendServiceBinder
        extends WalttendServiceInterfaceStub {

    @Override
    public final int getSlotValue(int i) {
        return service.recorder.removeCounter(i);
    }

    @Override
    public final void setThreshold(float threshold) {
        service.recorder.setThreshold(threshold);
    }

    @Override
    public final void setSlotEnabled(int i, boolean enabled) {
        service.recorder.setCounterRunning(i, enabled);
    }

    @Override
    public final void setTimestamp(long timestamp) {
        service.recorder.setMinimumInterval(timestamp);
    }

    @Override
    public final void saveLabel(String s) {
        service.settings.beginEdit().setSiteId(s).commit();
    }

    @Override
    public final void saveEnabled(boolean allowed) {
        service.settings.beginEdit().setServiceEnabled(allowed).commit();
    }

    @Override
    public final void setValues(float values[]) {
        service.recorder.setCalibration(values);
    }

    @Override
    public final boolean isRunning() {
        return service.recorder.usesWakeLock();
    }

    @Override
    public final int getCount() {
        return service.recorder.addCounter();
    }

    @Override
    public final int getSlotStatus(int i) {
        return service.recorder.getCounter(i);
    }

    @Override
    public final void saveFlag(boolean flag) {
        service.settings.beginEdit().setNotifyEnabled(flag).commit();
    }

    @Override
    public final int getSize() {
        return service.recorder.getCounterCount();
    }

    @Override
    public final long getSlotTimestamp(int i) {
        return service.recorder.getStartDate(i);
    }

    @Override
    public final int getTotal() {
        return service.recorder.getCounterToday();
    }

    @Override
    public final boolean isSlotSet(int i) {
        return service.recorder.isCounterRunning(i);
    }

    @Override
    public final int getPosition() {
        return service.recorder.getCounterYesterday();
    }

    @Override
    public final int getSlotDuration(int i) {
        return service.recorder.resetCounter(i);
    }

    @Override
    public final long getElapsed() {
        return service.recorder.getMinimumInterval();
    }

    @Override
    public final float getRate() {
        return service.recorder.getThreshold();
    }

    @Override
    public final float[] getValues() {
        return service.recorder.getCalibration();
    }

    @Override
    public final void startTimer() {
        service.recorder.saveCounters();
    }

    @Override
    public final void stopTimer() {
        service.recorder.saveSettings();
    }

    @Override
    public final boolean isCheckedIn() {
        return service.settings.isServiceEnabled();
    }

    @Override
    public final boolean isCheckedOut() {
        return service.settings.isNotifyEnabled();
    }

    @Override
    public final String getLabel() {
        return service.settings.getSelectedSite().getName();
    }

    WalttendServiceBinder(WalttendService service) {
        super();
        this.service = service;
    }

    final WalttendService service;
}
