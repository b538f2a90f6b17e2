/*
 * Splits the channel-to-programmes map into two parallel lists, so one channel position indexes
 * both the channel and its programme list.
 */
package com.alrebex.hiopennet.tvepg.data;

import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The guide's content: channels in the order of the map given, each with its programmes.
 */
public class EpgData {

    private final List<StringTriple> channels;
    private final List<List<ValidityWindow>> events;

    public EpgData(Map<StringTriple, List<ValidityWindow>> data) {
        channels = new ArrayList<>(data.keySet());
        // keySet and values of one map iterate in the same order, which keeps index i of both
        // lists on the same entry.
        events = new ArrayList<>(data.values());
    }

    public StringTriple getChannel(int channelPosition) {
        // Positions outside 0..getChannelCount()-1 throw IndexOutOfBoundsException.
        return channels.get(channelPosition);
    }

    public List<ValidityWindow> getEvents(int channelPosition) {
        return events.get(channelPosition);
    }

    public ValidityWindow getEvent(int channelPosition, int programPosition) {
        return events.get(channelPosition).get(programPosition);
    }

    public int getChannelCount() {
        return channels.size();
    }

    public boolean hasData() {
        return !channels.isEmpty();
    }
}
