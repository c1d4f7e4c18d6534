// Stand-in for the DataEye (ad slot id, resource id) pair.
package com.dataeye.channel;

public class DCResourcePair {

	private String resourceLocationId;

	private String resourceId;

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return resourceLocationId + "=" + resourceId;
	}

	public static class Builder {

		private final DCResourcePair pair = new DCResourcePair();

		public Builder setResourceLocationId(String resourceLocationId) {
			pair.resourceLocationId = resourceLocationId;
			return this;
		}

		public Builder setResourceId(String resourceId) {
			pair.resourceId = resourceId;
			return this;
		}

		public DCResourcePair build() {
			return pair;
		}
	}
}
