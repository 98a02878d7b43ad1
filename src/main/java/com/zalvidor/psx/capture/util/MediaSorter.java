package com.zalvidor.psx.capture.util;

import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups media summaries under their incident summaries for display.
 */
public class MediaSorter
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MediaSorter.class);

	private String currentIncident;
	private IncidentSummarySorter incidentSummarySorter;
	private boolean includeEmptyIncidents;

	public MediaSorter(String currentIncident, boolean includeEmptyIncident)
	{
		this.currentIncident = currentIncident;
		this.includeEmptyIncidents = includeEmptyIncident;
		this.incidentSummarySorter = new IncidentSummarySorter(currentIncident);
	}

	public void setCurrentIncident(final String currentIncident)
	{
		this.currentIncident = currentIncident;
		this.incidentSummarySorter.setCurrentIncidentId(currentIncident);
	}

	public void setIncludeEmptyIncidents(final boolean includeEmptyIncidents)
	{
		this.includeEmptyIncidents = includeEmptyIncidents;
	}

	/**
	 * Accept an unordered list of incidents and media summaries and organize them by incident for display.
	 * In order to filter out incidents with no media objects, the exact set of summaries must be provided.
	 *
	 * @param incidents The list of incidents to be sorted.
	 * @param media     The list of media to be sorted.
	 * @return The media, grouped by incident, with incidents and each media list sorted.
	 */
	public final TreeMap<IncidentSummary, List<MediaSummary>> sort(Collection<IncidentSummary> incidents, Collection<MediaSummary> media)
	{
		// If the incidents include a dummy incident, that one replaces this fresh placeholder, so
		// media without an incident join it.
		IncidentSummary dummyIncident = new IncidentSummary(); // Dummy incident to hold orphaned Media objects
		for (final IncidentSummary incidentSummary : incidents)
		{
			if (incidentSummary.isDummyIncident())
			{
				dummyIncident = incidentSummary;
				break;
			}
		}

		// A null incident id is a valid HashMap key and collects media that have no incident.
		final Map<String, List<MediaSummary>> mediaMap = new HashMap<>();
		for (MediaSummary mediaSummary : media)
		{
			if (!mediaMap.containsKey(mediaSummary.incidentId))
			{
				mediaMap.put(mediaSummary.incidentId, new ArrayList<>());
			}

			List<MediaSummary> list = mediaMap.get(mediaSummary.incidentId);
			assert list != null;
			list.add(mediaSummary);
		}

		// The map orders and matches keys only through IncidentSummarySorter, so two incidents it
		// compares as 0 share one entry.
		TreeMap<IncidentSummary, List<MediaSummary>> sortedMap = new TreeMap<>(this.incidentSummarySorter);
		for (IncidentSummary incident : incidents)
		{
			if (mediaMap.containsKey(incident.incidentId))
			{
				// Removing matched lists leaves only media without a listed incident for the
				// passes below.
				List<MediaSummary> mediaList = mediaMap.remove(incident.incidentId);
				if (mediaList == null)
				{
					mediaList = new ArrayList<>();
				}

				Collections.sort(mediaList);
				if (mediaList.isEmpty() && !includeEmptyIncidents)
				{
					continue;
				}

				sortedMap.put(incident, mediaList);
			}
			else
			{
				// Incidents without media are kept only on request, and the dummy incident never
				// gets an empty entry here.
				if (includeEmptyIncidents && !incident.isDummyIncident())
				{
					sortedMap.put(incident, new ArrayList<>());
				}
			}
		}

		// Attach media with a null incident id to the designated dummy incident.
		if (mediaMap.containsKey(null))
		{
			List<MediaSummary> mediaList = mediaMap.remove(null);
			assert mediaList != null;
			Collections.sort(mediaList);
			sortedMap.put(dummyIncident, mediaList);
		}

		// Any entries still in the media map have no matching incident.
		// Add those media to the empty incident.
		if (!mediaMap.isEmpty())
		{
			LOGGER.debug("Sorting media resulted in orphans - missing incident?");
			// Creates the dummy entry if the null-id pass did not. Orphans are appended to the
			// list already held in the map, so no second put is needed.
			if (!sortedMap.containsKey(dummyIncident))
			{
				sortedMap.put(dummyIncident, new ArrayList<>());
			}

			List<MediaSummary> orphans = sortedMap.get(dummyIncident);
			assert orphans != null;
			int rescued = 0;
			for (Map.Entry<String, List<MediaSummary>> missing : mediaMap.entrySet())
			{
				assert missing != null;
				rescued += missing.getValue().size();
				orphans.addAll(missing.getValue());
			}

			// The merged list is re-sorted in MediaSummary's natural order.
			Collections.sort(orphans);
			LOGGER.debug(String.format(Locale.getDefault(), "Rescued %d orphans by putting them at the end of the empty incident.", rescued));
		}

		return sortedMap;
	}
}
