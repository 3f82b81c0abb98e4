// Stand-in for Google Fit's HistoryClient (not served): reads answer from StepStore.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    HistoryClient() {
    }

    /**
     * A bucketed request gives one bucket per interval of the range, each with one data set of
     * the output type: empty when no steps fall in it, else one point with their sum. Otherwise
     * one data set with a point for each stored entry in the range.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
        DataType outputType = request.getAggregatedOutputType();
        List<Bucket> buckets = new ArrayList<>();
        List<DataSet> dataSets = new ArrayList<>();
        if (bucket > 0) {
            for (long from = start; from < end; from += bucket) {
                long to = Math.min(from + bucket, end);
                DataSet set = new DataSet(outputType);
                List<long[]> steps = StepStore.between(from, to);
                if (!steps.isEmpty()) {
                    long sum = 0;
                    for (long[] entry : steps) {
                        sum += entry[1];
                    }
                    set.add(DataPoint.of(outputType, from, to, sum));
                }
                buckets.add(new Bucket(from, to, Collections.singletonList(set)));
            }
        } else {
            DataType type = request.getAggregatedDataSource().getDataType();
            DataSet set = new DataSet(type);
            for (long[] entry : StepStore.between(start, end)) {
                set.add(DataPoint.of(type, entry[0], entry[0], entry[1]));
            }
            dataSets.add(set);
        }
        return Tasks.forResult(new DataReadResponse(buckets, dataSets));
    }
}
