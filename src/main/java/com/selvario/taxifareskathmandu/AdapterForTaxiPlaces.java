package com.selvario.taxifareskathmandu;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.TextView;

/**
 * Lists place names from a cursor. In "from" mode it lists origins, and otherwise it lists
 * destinations reachable from placeFrom.
 */
public class AdapterForTaxiPlaces extends CursorAdapter {
	private final LayoutInflater mInflater;
	private TaxiPlaceFilter taxiPlaceFilter;
	String toOrFromSelect;
	String placeFrom;
	DatabaseHelper dbHelper;

	public AdapterForTaxiPlaces(Context context, Cursor c, String toOrFrom, String whereFrom) {
		super(context, c);

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		// The queries run against the helper's opened database, so openDatabase must have run on
		// this helper before any filtering.
		this.dbHelper = TaxiSingleTon.getDatabaseHelper();
		toOrFromSelect= toOrFrom;
		placeFrom = whereFrom;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The View created in newView() will now be presented with the data:
		// The cursor is already at the correct position, so we can retrieve the
		// desired fields
		// and begin setting the contents of the views:
        TextView tvNameOfPlace = (TextView) view.findViewById(R.id.tv_for_fndividual_row);
        // Every query returns the place name aliased as "_id", which also meets CursorAdapter's
        // need for an _id column.
        tvNameOfPlace.setText(cursor.getString(cursor.getColumnIndex("_id")));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// When the view is not yet created, inflate one from the XML.
		// The inflated view will then be returned and finally passed back into
		// bindView
		// using the \p view\ parameter.
			View view = mInflater.inflate(R.layout.individual_row, parent, false);
			return view;
	}

	@Override
	public Filter getFilter() {
		// The filter is built once, so later changes to toOrFromSelect never reach it.
		if (taxiPlaceFilter == null)
			taxiPlaceFilter = new TaxiPlaceFilter(toOrFromSelect);
		return taxiPlaceFilter;
	}

	/**
	 * Queries the database manually every time the text changes.
	 */
	private class TaxiPlaceFilter extends Filter {

		String toOrFrom;

		private TaxiPlaceFilter(String toOrFromHuh) {
			super();
			toOrFrom= toOrFromHuh;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			Cursor c;
			// A null or empty constraint lists every place for the current mode.
			if (constraint == null || constraint.length() == 0) {
				// Return all
				if(toOrFrom.equalsIgnoreCase("from"))
					c = dbHelper.getAllInformationFrom();
				else
					c=dbHelper.getAllInformationTo(placeFrom);
			} else {
				// Any value other than "from" (any case) is treated as destination mode.
				if(toOrFrom.equalsIgnoreCase("from"))
					c = dbHelper.getInformationFilteredFrom(constraint);
				else
					c = dbHelper.getInformationFilteredTo(constraint,placeFrom);
			}

			results.values = c;
			results.count = c.getCount();

			return results;
		}

		// trigged when done querying
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. changeCursor closes the previous cursor, so nothing else may
			// still hold it.
			changeCursor((Cursor) results.values);
			notifyDataSetChanged();

		}

	}

}
