package com.lanrato.riversdk.core.jobservice;

/**
 * A piece of work JobScheduler runs once its network condition holds. The job tells its listener
 * (given to JobScheduler.schedule, may be null) when its work has ended.
 */
public abstract class RiverJob implements Runnable {
    private final String name;
    private int netWorkType;
    private Listener listener;

    public RiverJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public Listener getListener() {
        return listener;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onFinished();
    }
}
