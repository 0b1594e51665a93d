/*
 * Callback interface whose onListing method receives a ListingEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ListingHandler extends EventHandler {

    void onListing(ListingEvent listingEvent);

}
