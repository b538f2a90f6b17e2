/*
 * Makes one pass over the schedules: each programme's time strings are trimmed and parsed as long,
 * the channel's windows are sorted by start, and the list is stored in a LinkedHashMap under a key
 * of logo URL, name and id, so iteration follows insertion.
 */
package com.alrebex.hiopennet.tvepg.data;

import com.alrebex.hiopennet.model.output.ChannelSchedule;
import com.alrebex.hiopennet.model.output.ProgramEntry;
import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Turns the schedule answer into the guide's channels (logo URL, name, id), in the server's order,
 * each with its programmes in order of start time. Start and finish times are epoch milliseconds.
 */
public class EpgDataConverter {

    public static LinkedHashMap<StringTriple, List<ValidityWindow>> convert(ArrayList<ChannelSchedule> schedules) {
        LinkedHashMap<StringTriple, List<ValidityWindow>> result = new LinkedHashMap<>();
        for (ChannelSchedule schedule : schedules) {
            List<ValidityWindow> events = new ArrayList<>();
            // A channel with null programmes still gets an entry, with an empty list.
            if (schedule.getPrograms() != null) {
                for (ProgramEntry entry : schedule.getPrograms()) {
                    String searched = entry.getIsSearched() == null ? "0" : entry.getIsSearched();
                    // A null or non-numeric time throws and ends the whole conversion.
                    events.add(new ValidityWindow(Long.parseLong(entry.getStartTime().trim()),
                            Long.parseLong(entry.getFinishTime().trim()), entry.getProgramName(), searched));
                }
            }
            Collections.sort(events, new Comparator<ValidityWindow>() {
                @Override
                public int compare(ValidityWindow first, ValidityWindow second) {
                    // Long.compare rather than subtraction, so times far apart cannot overflow;
                    // the sort is stable, so equal starts keep the server's order.
                    return Long.compare(first.getStartMillis(), second.getStartMillis());
                }
            });
            result.put(new StringTriple(schedule.getLogoUrl(), schedule.getChannelName(), schedule.getChannelId()), events);
        }
        return result;
    }
}
