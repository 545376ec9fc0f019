/*
 * Generates 64-bit ids from a single shared instance. Each id packs the current millisecond
 * shifted left 22 bits, a random 5-bit datacenter id at bit 17, a random 5-bit worker id at bit
 * 12, and a 12-bit sequence. The sequence starts at a random value on each new millisecond and
 * counts up within the same millisecond. nextId is synchronized because it updates the shared
 * sequence and lastTimestamp.
 */
package com.jaltevia.core;

import java.util.Random;

public class IdWorker {

    private Random random = new Random();

    private static IdWorker mInstance = new IdWorker();

    public static IdWorker getInstance() {
        return mInstance;
    }

    private long workerId;

    /**
     * 5bit
     */
    private long datacenterId;

    private long sequence;

    private long twepoch = 0L;

    private long workerIdBits = 5L;    // 节点ID长度

    private long datacenterIdBits = 5L;  // 数据中心ID长度

    /**
     * -1L ^ (-1L << 5) leaves the low 5 bits set, which is 31.
     */
    private long maxWorkerId = -1L ^ (-1L << workerIdBits);     // 最大支持机器节点数0~31

    private long maxDatacenterId = -1L ^ (-1L << workerIdBits);     // 最大支持数据中心数0~31

    private long sequenceBits = 12L;       // 序列号
    //2^12 == 4096 0~4095

    private long sequenceMask = -1L ^ (-1L << sequenceBits);

    /**
     * The bit layout is sequence in bits 0–11, worker in 12–16, datacenter in 17–21, and the
     * timestamp from bit 22 up. twepoch is 0, so the raw epoch milliseconds are used.
     */
    private long workerIdShift = sequenceBits;    // 12
    private long datacenterIdShift = sequenceBits+datacenterIdBits;    // 12+5

    private long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;   // 12 + 5 + 5

    private long lastTimestamp = -1L;

    public long getWorkerId() {
        return workerId;
    }

    public long getDatacenterId() {
        return datacenterId;
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public synchronized long nextId() {
        // Worker and datacenter ids are redrawn on every call from 0 to 30, so the getters report
        // the values used for the latest id.
        this.workerId = random.nextInt(31);
        this.datacenterId = random.nextInt(31);
        long timestamp = timeGen();

        // A clock that goes backwards throws instead of risking ids that repeat earlier
        // timestamps.
        if (timestamp < lastTimestamp) {
            System.err.printf("clock is moving backwards.  Rejecting requests until %d.", lastTimestamp);
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        }
        if (timestamp == lastTimestamp) {
            // Within one millisecond the sequence counts up modulo 4096. After 4095 comes 0, and
            // then the method waits for the next millisecond.
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                timestamp = tilNextMillis(lastTimestamp);
            }
        } else {
            // A new millisecond starts the sequence at a random value from 0 to 4095, which is the
            // random int masked to 12 bits.
            this.sequence = random.nextInt(1000000000) & sequenceMask;
        }
        lastTimestamp = timestamp;
        // With timestamp T, datacenter 3, worker 7 and sequence 10, the id is (T << 22) | 393216 |
        // 28672 | 10.
        return ((timestamp - twepoch) << timestampLeftShift) | (datacenterId << datacenterIdShift) | (workerId << workerIdShift) | sequence;
    }

    /**
     * Busy-waits, polling the clock without sleeping, until the time moves past lastTimestamp.
     */
    private long tilNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    private long timeGen() {
        return System.currentTimeMillis();
    }

    /**
     * Prints 30 ids from the shared instance.
     */
    public static void main(String[] args) {
        for (int i = 0; i < 30; i++) {
            System.out.println(IdWorker.getInstance().nextId());
        }
    }


}
