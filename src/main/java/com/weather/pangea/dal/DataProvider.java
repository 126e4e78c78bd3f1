package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * The source of a layer's data, handed to the layer builders by the app: it downloads product
 * info and tiles. Results may be delivered on any thread.
 *
 * @param <DataT> the data of one tile
 */
public interface DataProvider<DataT> {

    /**
     * Downloads the tiles of the request: for each download unit and product, the tiles at the
     * calculator's target level of detail that cover the request's screen bounds, then the
     * calculator's offscreen tiles. A tile is skipped when the filterer says it is not needed.
     */
    <UserDataT> void downloadTiles(TileRequest request, TileRequestFilterer<? super UserDataT> filterer,
                                   TileReceiver<DataT, ? super UserDataT> receiver,
                                   TileDownloadCalculator calculator, UserDataT userData);

    /**
     * Fetches the current product info of the products.
     */
    <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                        FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                        UserDataT userData);
}
