/*
 * Turns the overview filters into a ProductOverviewFilter request body and returns the product
 * page as an Observable. Each call builds a fresh service and records newRequest in the static
 * RestUtils.newRequest. It then fills only the filters that are set and sends the body. Errors are
 * passed to the presenter and then re-emitted to the subscriber.
 */
package com.seldevel.android.mvp.mvpmodels;

import android.text.TextUtils;

import com.seldevel.android.models.ProductOverviewFilter;
import com.seldevel.android.models.productsoverviewmodels.ListResultPO;
import com.seldevel.android.mvp.ProductsOverViewMVP;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProductsOverViewModel implements ProductsOverViewMVP.modelOperations {
    wsApi.RetrofitRequestService networkService;
    ProductsOverViewMVP.presenterModelOperations mPresenter;

    public ProductsOverViewModel(ProductsOverViewMVP.presenterModelOperations mPresenter) {
        this.mPresenter = mPresenter;
    }

    //This method makes the network request that gets the filtered products,
    // errors are reported to the presenter
    @Override
    public Observable<ListResultPO> getProducts(int offset, String link, String searchQuery, boolean newRequest, String sort,
                                                ArrayList<String> brandFilter, ArrayList<String> colorFilter, ArrayList<String> sizeFilter, ArrayList<String> genderFilter,
                                                int minPriceFilter, int maxPriceFilter, String sortFilter) {
        ProductOverviewFilter filtersReqDto;
        networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());


        // Written to a static field of RestUtils before the request is built, so every reader of
        // that field sees this call's value.
        RestUtils.newRequest = newRequest;
        filtersReqDto = new ProductOverviewFilter();
        // link starts empty and is set only when there is no search query, so a keyword search
        // sends an empty link.
        filtersReqDto.link = "";
        // Pages are fixed at 10 items. For example, offset 20 sends offset "20" with
        // pageSize "10".
        filtersReqDto.pageSize = String.valueOf(wsApi.OutletProductsPageSize);
        //Make the request Parmeteres according to the Filter that is used
        filtersReqDto.offset = "" + offset;
        // A non-empty searchQuery sends keyword and leaves link empty; otherwise link is sent. A
        // null searchQuery throws here.
        if (!(searchQuery.equals(""))) {
            filtersReqDto.keyword = searchQuery;
        } else {
            filtersReqDto.link = link;
        }

        if (maxPriceFilter != 0) {
            filtersReqDto.maxPrice = String.valueOf(maxPriceFilter);
        }
        // A minPrice of 0 is left unset. For example, min 0 and max 100 sends only maxPrice "100".
        if (minPriceFilter != 0) {
            filtersReqDto.minPrice = String.valueOf(minPriceFilter);
            if (TextUtils.isEmpty(filtersReqDto.minPrice)) {
                filtersReqDto.minPrice = "0";
            }
        }
        // Each list is sent only when it has at least one entry. An empty list leaves its field
        // unset, and a null list throws.
        if (brandFilter.size() > 0) {
            filtersReqDto.brandCodes = brandFilter;
        }
        if (sizeFilter.size() > 0) {
            filtersReqDto.sizeCodes = sizeFilter;
        }
        if (colorFilter.size() > 0) {
            filtersReqDto.colorCodes = colorFilter;
        }
        if (genderFilter.size() > 0) {
            filtersReqDto.genderCodes = genderFilter;
        }
        // An empty sortFilter leaves sort unset. A null sortFilter throws here.
        if (!(sortFilter.equals("")))

        {
            filtersReqDto.sort = sortFilter;
        }
        return networkService.getProductsList(filtersReqDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ListResultPO>>() {
                    // Reports to the presenter, then re-emits the error so the subscriber's
                    // onError still runs.
                    @Override
                    public Observable<? extends ListResultPO> call(Throwable throwable) {
                        mPresenter.onRequestError(throwable.getMessage());
                        return Observable.error(throwable);
                    }
                });
    }
}
