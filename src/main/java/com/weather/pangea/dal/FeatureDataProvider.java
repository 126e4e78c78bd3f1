package com.weather.pangea.dal;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * A {@link DataProvider} of features that can also fetch the details of one feature.
 */
public interface FeatureDataProvider extends DataProvider<Collection<Feature>> {

    /**
     * Fetches the detail properties of the feature from the product's details source.
     */
    <UserDataT> void fetchFeatureDetails(Feature feature, ProductInfo productInfo,
                                         FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                         UserDataT userData);
}
