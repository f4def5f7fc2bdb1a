package net.solvivan.walttendlite;

final class WalttendServiceBinder
        extends WalttendServiceInterfaceStub {

    @Override
    public final int getSlotValue(int i) {
        return service.recorder.getSlotValue(i);
    }

    @Override
    public final void setThreshold(float threshold) {
        service.recorder.setThreshold(threshold);
    }

    @Override
    public final void setSlotEnabled(int i, boolean enabled) {
        service.recorder.setSlotEnabled(i, enabled);
    }

    @Override
    public final void setTimestamp(long timestamp) {
        service.recorder.setTimestamp(timestamp);
    }

    @Override
    public final void saveLabel(String s) {
        service.settings.edit().setLabel(s).commit();
    }

    @Override
    public final void saveEnabled(boolean allowed) {
        service.settings.edit().setEnabled(allowed).commit();
    }

    @Override
    public final void setValues(float values[]) {
        service.recorder.setValues(values);
    }

    @Override
    public final boolean isRunning() {
        return service.recorder.isRunning();
    }

    @Override
    public final int getCount() {
        return service.recorder.getCount();
    }

    @Override
    public final int getSlotStatus(int i) {
        return service.recorder.getSlotStatus(i);
    }

    @Override
    public final void saveFlag(boolean flag) {
        service.settings.edit().setFlag(flag).commit();
    }

    @Override
    public final int getSize() {
        return service.recorder.getSize();
    }

    @Override
    public final long getSlotTimestamp(int i) {
        return service.recorder.getSlotTimestamp(i);
    }

    @Override
    public final int getTotal() {
        return service.recorder.getTotal();
    }

    @Override
    public final boolean isSlotSet(int i) {
        return service.recorder.isSlotSet(i);
    }

    @Override
    public final int getPosition() {
        return service.recorder.getPosition();
    }

    @Override
    public final int getSlotDuration(int i) {
        return service.recorder.getSlotDuration(i);
    }

    @Override
    public final long getElapsed() {
        return service.recorder.getElapsed();
    }

    @Override
    public final float getRate() {
        return service.recorder.getRate();
    }

    @Override
    public final float[] getValues() {
        return service.recorder.getValues();
    }

    @Override
    public final void startTimer() {
        service.recorder.startTimer();
    }

    @Override
    public final void stopTimer() {
        service.recorder.stopTimer();
    }

    @Override
    public final boolean isCheckedIn() {
        return service.settings.isCheckedIn();
    }

    @Override
    public final boolean isCheckedOut() {
        return service.settings.isCheckedOut();
    }

    @Override
    public final String getLabel() {
        return service.settings.getLabelEntry().getName();
    }

    WalttendServiceBinder(WalttendService service) {
        super();
        this.service = service;
    }

    final WalttendService service;
}
