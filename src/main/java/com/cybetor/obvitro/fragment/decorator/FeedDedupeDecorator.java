/*
 * Filters duplicate photo-group feed items out of each RequestManager transaction as it starts,
 * using the ids returned by Utils.dedupePhotoGroups. onSetupRequestManager registers this object
 * as a transaction listener and onClearRequestManager removes it, so the two calls are meant to be
 * paired.
 */
package com.cybetor.obvitro.fragment.decorator;

import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Utils;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;

public class FeedDedupeDecorator extends Decorator implements Decorator.RequestManagerConfigurationDecorator, RequestManager.TransactionListener {
	/**
	 * The filter runs only when some ids were found, so a transaction with no duplicates is left
	 * untouched.
	 */
	@Override
	public void onTransactionStart(Storage.List transaction) {
		// Pick out the objects
		ArrayList<String> idsToRemove = Utils.dedupePhotoGroups(transaction);
		// Remove them
		if (idsToRemove.size()>0) transaction.filterSelf(new DedupeQuery(idsToRemove));
	}

	@Override
	public void onTransactionCommit(Storage.List transaction) {
	}

	@Override
	public void onSetupRequestManager(RequestManager rm) {
		rm.addTransactionListener(this);
	}

	@Override
	public void onClearRequestManager(RequestManager rm) {
		rm.removeTransactionListener(this);
	}

	/**
	 * Keeps every non-FeedItem object and any FeedItem whose id is not listed; with ids [a],
	 * FeedItem a is dropped while FeedItem b and plain objects stay.
	 */
	public static class DedupeQuery implements Storage.Query {
		ArrayList<String> idsToRemove;

		public DedupeQuery (ArrayList<String> idsToRemove) {
			this.idsToRemove = idsToRemove;
		}

		@Override
		public boolean eval(Object item) {
			return !(item instanceof FeedItem) || !idsToRemove.contains(((FeedItem)item).id);
		}
	}
}
