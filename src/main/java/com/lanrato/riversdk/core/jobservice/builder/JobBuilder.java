package com.lanrato.riversdk.core.jobservice.builder;

import com.lanrato.riversdk.core.jobservice.JobScheduler;
import com.lanrato.riversdk.core.jobservice.RiverJob;

/**
 * Sets up a RiverJob for JobScheduler: the job and the network it needs
 * (JobScheduler.NETWORK_TYPE_ANY or NETWORK_TYPE_WIFI).
 */
public class JobBuilder {
    private int netWorkType = JobScheduler.NETWORK_TYPE_ANY;
    private RiverJob job;

    public JobBuilder setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
        return this;
    }

    public JobBuilder setJob(RiverJob job) {
        this.job = job;
        return this;
    }

    public RiverJob build() {
        job.setNetWorkType(netWorkType);
        return job;
    }
}
