/*
 * Holds one shared PublishSubject. post reaches only the subscribers present at that moment, and
 * nothing is replayed later. toObservable filters the stream by class, and toSerialized makes
 * posts from several threads arrive one at a time.
 */
package com.evrirel.takeoutbusiness.net;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus on a serialized PublishSubject.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
