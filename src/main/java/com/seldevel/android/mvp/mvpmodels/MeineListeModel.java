/*
 * Builds the Retrofit service, fetches the list as an Observable and deletes entries with an
 * enqueued call. Outcomes go to the presenter passed in at construction. getProducts creates the
 * service on each call, while deleteProduct reuses it and creates it first if no fetch has run
 * yet. Fetch errors reach onRequestError and still reach the subscriber.
 */
package com.seldevel.android.mvp.mvpmodels;

import android.util.Log;

import com.seldevel.android.models.meinelistemodels.ListResult;
import com.seldevel.android.mvp.MeineListeMVP;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fetches and deletes entries of the list. Fetch and delete errors go to the presenter.
 */
public class MeineListeModel implements MeineListeMVP.modelOperations {
    wsApi.RetrofitRequestService networkService;
    MeineListeMVP.presenterModelOperations mPresenter;

    public MeineListeModel(MeineListeMVP.presenterModelOperations mPresenter) {
        this.mPresenter = mPresenter;
    }

    //This method makes the network request that gets the products of the list,
    // errors are reported to the presenter
    @Override
    public Observable<ListResult> getProducts(int offset) {
        // A new service is made on every fetch and stored, so a later deleteProduct can reuse it.
        networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());


        // The request runs on the io scheduler, and its emissions arrive on the Android main
        // thread.
        return networkService.getMeineListe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ListResult>>() {
                    @Override
                    public Observable<? extends ListResult> call(Throwable throwable) {
                        // The presenter hears of the error first; the same error is then
                        // re-emitted, so the subscriber's onError runs too.
                        mPresenter.onRequestError(throwable.getMessage());
                        return Observable.error(throwable);
                    }
                });
    }

    @Override
    public void deleteProduct(String id) {
        if (networkService != null) {
            Call<ListResult> resp = networkService.deleteProduct(id);
            // The result is logged and goes to the presenter, which removes the wait.
            resp.enqueue(new Callback<ListResult>() {
                @Override
                public void onResponse(Call<ListResult> call, Response<ListResult> response) {
                    Log.d("respstring", String.valueOf(response.body()));
                    // A non-2xx status reports the HTTP status message as an error; only a 2xx
                    // status counts as done.
                    if (!response.isSuccessful()) {
                        mPresenter.onRequestError(response.message());
                    } else {
                        mPresenter.onDeleteDone();
                    }
                }

                @Override
                public void onFailure(Call<ListResult> call, Throwable t) {
                    // Network and conversion failures land here rather than in onResponse.
                    Log.d("error resp", t.toString());
                    mPresenter.onRequestError(t.getMessage());
                }
            });
            Log.d("resp", String.valueOf(resp));
        } else {
            // With no service yet, it is created and the method calls itself once; the second call
            // finds the service set and enqueues the delete.
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
            deleteProduct(id);
        }
    }
}
