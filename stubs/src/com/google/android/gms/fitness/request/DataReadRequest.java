// Stand-in for Google Fit's DataReadRequest (not served): a time range of a source, aggregated
// into time buckets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final DataSource source;
    private final DataType outputType;
    private final long bucketMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        source = builder.source;
        outputType = builder.outputType;
        bucketMillis = builder.bucketMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public DataSource getAggregatedDataSource() {
        return source;
    }

    public DataType getAggregatedOutputType() {
        return outputType;
    }

    /** Bucket length in ms, 0 when the request is not bucketed. */
    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataSource source;
        private DataType outputType;
        private long bucketMillis;
        private long startMillis;
        private long endMillis;

        /**
         * Keeps only the last source and checks no types; Google Fit collects each source and
         * throws for a type it cannot aggregate.
         */
        public Builder aggregate(DataSource source, DataType outputType) {
            this.source = source;
            this.outputType = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            if (duration <= 0) {
                throw new IllegalArgumentException("bucket duration must be positive: " + duration);
            }
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (source == null) {
                throw new IllegalStateException("no data source to read");
            }
            if (startMillis <= 0 || endMillis <= startMillis) {
                throw new IllegalStateException("bad time range: " + startMillis + " - " + endMillis);
            }
            return new DataReadRequest(this);
        }
    }
}
