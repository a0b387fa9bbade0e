// Stands in for the maker's network SDK observer: onNext -> onSuccess, onError -> onFail.
package com.sinyee.jalnoren.bbnetwork;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
import retrofit2.Response;

public class BBResponseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable e) {
        onFail(e instanceof HttpException ? (Response<T>) ((HttpException) e).response() : null, e);
    }

    @Override
    public void onComplete() {
    }

    public void onSuccess(T t) {
    }

    /** response: the HttpException's response, else null. */
    public void onFail(Response<T> response, Throwable t) {
        Log.e("BBResponseObserver", "onFail: " + t);
    }
}
