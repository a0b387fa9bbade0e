/*
 * One shared event stream: post emits a (tag, event) pair, and every subscriber receives every
 * pair to pick from by tag.
 */
package com.jalnoren.utils;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：事件以 (tag, event) 发出
 */
public class RxBus {

    private static final RxBus instance = new RxBus();
    /**
     * Serialized, so posts from several threads reach subscribers one at a time. As a
     * PublishSubject, it gives each subscriber only the events posted after it subscribed.
     */
    private final Subject<Pair<String, Object>> subject = PublishSubject.<Pair<String, Object>>create().toSerialized();

    public static RxBus get() {
        return instance;
    }

    public void post(String tag, Object event) {
        subject.onNext(new Pair<>(tag, event));
    }

    public Observable<Pair<String, Object>> toObservable() {
        return subject;
    }
}
