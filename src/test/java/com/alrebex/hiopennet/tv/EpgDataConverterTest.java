/*
 * Checks that EpgDataConverter.convert, fed schedules that Gson parses from guide JSON, keeps the
 * channels in input order as map keys and sorts each channel's programmes by start time.
 */
package com.alrebex.hiopennet.tv;

import static org.junit.Assert.assertEquals;

import com.alrebex.hiopennet.model.output.ChannelSchedule;
import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;
import com.alrebex.hiopennet.tvepg.data.EpgDataConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EpgDataConverterTest {

    @Test
    public void channelsKeepTheirOrderAndProgrammesGoByStartTime() {
        // Channel 7 lists its starts out of order as 3000, 1000, 2000, and only two of its
        // programmes carry isSearched; channel 2 has no programmes but must still get a key.
        String json = "[{\"channelID\":\"7\",\"LogoUrl\":\"logo7\",\"channelName\":\"Seven\",\"programs\":["
                + "{\"programName\":\"Late\",\"StartTime\":\"3000\",\"FinishTime\":\"4000\",\"isSearched\":\"1\"},"
                + "{\"programName\":\"Early\",\"StartTime\":\"1000\",\"FinishTime\":\"2000\"},"
                + "{\"programName\":\"Middle\",\"StartTime\":\"2000\",\"FinishTime\":\"3000\",\"isSearched\":\"0\"}]},"
                + "{\"channelID\":\"2\",\"LogoUrl\":\"logo2\",\"channelName\":\"Two\",\"programs\":[]}]";
        ArrayList<ChannelSchedule> schedules = new Gson().fromJson(json, new TypeToken<ArrayList<ChannelSchedule>>() { }.getType());

        Map<StringTriple, List<ValidityWindow>> data = EpgDataConverter.convert(schedules);

        // Indexing the copied key set only works because the map keeps insertion order, so channel
        // 7 comes first, as in the JSON.
        List<StringTriple> channels = new ArrayList<>(data.keySet());
        assertEquals("7", channels.get(0).getThird());
        assertEquals("logo7", channels.get(0).getFirst());
        assertEquals("2", channels.get(1).getThird());
        List<ValidityWindow> events = data.get(channels.get(0));
        assertEquals("Early", events.get(0).getLabel());
        assertEquals("Middle", events.get(1).getLabel());
        assertEquals("Late", events.get(2).getLabel());
        // Early has no isSearched, so this 0 shows that a missing flag reads as 0, while Late's
        // "1" becomes 1.
        assertEquals(0, events.get(0).getFlagValue());
        assertEquals(1, events.get(2).getFlagValue());
        assertEquals(3000L, events.get(2).getStartMillis());
    }
}
