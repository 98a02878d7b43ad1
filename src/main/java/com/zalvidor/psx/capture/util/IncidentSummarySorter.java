/*
 * Orders incident summaries for display by a chain of rules, each applied only when the ones
 * before it tie. The incident matching the current id comes first, then bookmarked ones, then
 * dummy incidents, then incomplete before complete, and finally the newest created. sort reorders
 * the given list in place and returns that same list.
 */
package com.zalvidor.psx.capture.util;

import android.text.TextUtils;

import com.zalvidor.psx.capture.data.summary.IncidentSummary;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IncidentSummarySorter implements Comparator<IncidentSummary>
{
	private String currentIncidentId;

	public IncidentSummarySorter()
	{
	}

	public IncidentSummarySorter(String currentIncidentId)
	{
		this.currentIncidentId = currentIncidentId;
	}

	public void setCurrentIncidentId(final String currentIncidentId)
	{
		this.currentIncidentId = currentIncidentId;
	}

	public List<IncidentSummary> sort(final List<IncidentSummary> input)
	{
		Collections.sort(input, this);
		return input;
	}

	@Override
	public int compare(final IncidentSummary o1, final IncidentSummary o2)
	{
		// A null or empty current id turns this first rule off.
		if (!TextUtils.isEmpty(currentIncidentId))
		{
			// The current incident always comes first, no matter what
			if (TextUtils.equals(o1.incidentId, currentIncidentId))
			{
				return -1;
			}
			else if (TextUtils.equals(o2.incidentId, currentIncidentId))
			{
				return 1;
			}
		}

		if (o1.isBookmarked() != o2.isBookmarked())
		{
			return o1.isBookmarked() ? -1 : 1;
		}

		if (o1.isDummyIncident() || o2.isDummyIncident())
		{
			// Two dummies tie; otherwise the dummy sorts ahead.
			return o1.isDummyIncident() == o2.isDummyIncident() ? 0 : (o1.isDummyIncident() ? -1 : 1);
		}

		if (o1.isComplete() != o2.isComplete())
		{
			return o1.isComplete() ? 1 : -1;
		}
		// The arguments are swapped so later created values come first; a null created on o2
		// throws a NullPointerException.
		return o2.created.compareTo(o1.created);
	}
}
