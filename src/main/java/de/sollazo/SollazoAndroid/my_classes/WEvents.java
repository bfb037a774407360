/*
 * Turns a tapped item and its action-target code into a navigation call on WIntent. The
 * constructor builds the WIntent from an activity or a context and keeps the feed origin. event()
 * casts the object to BrochureItem or MoreBrochuresItem and picks the action from the code. For
 * the brochure viewer, the origin and the search page number choose which viewer call is made.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;

import de.sollazo.SollazoAndroid.fragments.ViewListFragment;

public class WEvents {

    private ViewListFragment.AdFeed origin;
    private WIntent wIntent;

    public WEvents(Activity activity, ViewListFragment.AdFeed origin ) {
        this.origin = origin;
        wIntent = new WIntent( activity );
    }

    public WEvents(Context context, ViewListFragment.AdFeed origin ) {
        this.origin = origin;
        wIntent = new WIntent( context );
    }

    public void event( int actionTarget, Object object ) {

        BrochureItem  brochureItem = null;
        MoreBrochuresItem moreBrochuresItem = null;

        if( object instanceof BrochureItem) {
            brochureItem = (BrochureItem)object;
        } else if( object instanceof  MoreBrochuresItem ) {
            moreBrochuresItem = (MoreBrochuresItem)object;
        }

        // The instanceof checks above tolerate null, so a null object stops here before any action
        // is looked up.
        if(object == null) return;

        // Only four actions are handled; any other action leaves the switch without a call.
        switch ( ActionTarget.Actions.fromInt( actionTarget ))
        {
            case BROCHURE_VIEWER:
                this.iniBrochureViewerDependingCalling( brochureItem );
                break;
            case INTERNAL_BROWSER:
                if( brochureItem == null) return;
                if (brochureItem.getTargetURl() != null)
                    wIntent.internalBrowser( brochureItem.getTargetURl() );
                break;
            case EXTERNAL_BROWSER:
                if( brochureItem == null) return;
                if (brochureItem.getTargetURl() != null)
                    wIntent.externalBrowser( brochureItem.getTargetURl() );
                break;
            case LIST_VIEW:
                // Only a MoreBrochuresItem carries the title and more-URL that the list view
                // needs.
                if( moreBrochuresItem == null) return;
                wIntent.moreBrochures( moreBrochuresItem.getTitle(), moreBrochuresItem.getMoreApiURL() );
                break;
        }
    }

    private void iniBrochureViewerDependingCalling( BrochureItem brochureItem ) {

        // RELATED uses the viewer overload with the true flag. All other origins go to the default
        // branch.
        switch ( origin )
        {
            case RELATED:
                wIntent.brochureViewer(brochureItem.getId(), brochureItem.getDetailApiURL(), brochureItem.getActivityName(), true );
                break;
            default:
                // A search page of 0 uses the plain viewer call. Any other number, for example 4,
                // is passed on to the viewer call.
                if( brochureItem.getNumPageFromSearch() == 0 )
                    wIntent.brochureViewer(brochureItem.getId(), brochureItem.getDetailApiURL(), brochureItem.getActivityName() );
                else {
                    wIntent.brochureViewer(brochureItem.getId(), brochureItem.getDetailApiURL(), brochureItem.getActivityName(), brochureItem.getNumPageFromSearch() );
                }
                break;
        }



    }
}
