/*
 * Sets up the retryWhen handler for request Observables: each upstream error is answered with a
 * 1000 ms timer, which causes a resubscribe, until three retries are used up; after that the error
 * is passed on.
 */
package com.lorlenix.sdk.utils;

import com.lorlenix.io.reactivex.Observable;
import com.lorlenix.io.reactivex.ObservableSource;
import com.lorlenix.io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
        //最大重试次数
        private  int maxRetries = 3;
        //重试间隔
        private int retryDelayMillis = 1000;
        /**
         * The count is kept per instance and never reset, so each request chain needs its own
         * instance; ApiRequestManager creates a new one for every call.
         */
        private  int retryCount = 0;

        @Override
        public Observable<?> apply(Observable<? extends Throwable> attempts) throws Exception {
            return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        // The pre-increment makes errors 1 to 3 schedule retries; the fourth error
                        // gives count 4 and falls through.
                        if (++retryCount <= maxRetries) {
                            LogUtil.log("Network request error, it will try after " + retryDelayMillis + " millisecond, retry count " + retryCount);
                            // When this Observable calls onNext, the original
                            // Observable will be retried (i.e. re-subscribed).
                            return Observable.timer(retryDelayMillis,
                                    TimeUnit.MILLISECONDS);
                        }

                    // Passing the original throwable on ends the chain, so the subscriber's
                    // onError gets the last failure.
                    return Observable.error(throwable);
                }
            });
        }
    }
