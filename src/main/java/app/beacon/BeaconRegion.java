/*
 * Acts as a beacon device backed by a region record: its actions are fetched from the store's link
 * DAO by region id, its label is reported as the serial, and its region id is reported as the
 * original serial.
 */
package app.beacon;

import java.util.Set;

/**
 * A Virtual/Aggregate beacon device
 *
 */
public class BeaconRegion implements BeaconDevice {
	private BeaconDaoManager store;

	private String regionId;

	private String label;

	private String type;

	private String source;

	private String description;

	public BeaconRegion(BeaconDaoManager store,
						String regionId,
						String label,
						String type,
						String source,
						String description) {

		this.store = store;
		this.regionId = regionId;
		this.label = label;
		this.type = type;
		this.source = source;
		this.description = description;
	}


	@Override
	public Set<BeaconAction> getActions() {
		// The set is fetched from the store on every call, keyed by regionId rather than by the
		// label that getSerial returns.
		return this.store.getLinkDao().getActionsForDevice(this.regionId);
	}

	@Override
	public String getSerial() {
		return this.label;
	}

	@Override
	public String getOriginalSerial() {
		return this.regionId;
	}
}
