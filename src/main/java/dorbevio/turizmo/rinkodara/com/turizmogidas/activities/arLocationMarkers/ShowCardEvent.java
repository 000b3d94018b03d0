package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

/**
 * Type of AROverlayView's unused card field. The card is shown through
 * AROverlayView.OnMarkerHoverListener, so this event carries nothing.
 */
public class ShowCardEvent {
}
