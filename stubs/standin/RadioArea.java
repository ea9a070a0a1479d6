/*
 * Stand-in area of the radio site (https://hichannel.hinet.net/radio/): channelList.do lists the
 * channels that data.json holds under "radio"; getProgramList.do (POST, form channelId) answers the
 * channel's details and its programmes, laid out hour by hour from the hour before now, so that
 * one programme is on air; aplay.do?id= answers the channel's stream URL when the JalvemexAuth
 * header is Base64 text of whole AES blocks (it is not decrypted here), else 403. An unknown
 * channel gets 404. Sets hichannel.url, the radio site and the host of its channel images
 * (served under /files/).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Base64;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RadioArea {

    static void register(HttpServer server, final String base) {
        server.createContext("/radio/channelList.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONArray list = new JSONArray();
                    JSONArray channels = channels();
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject channel = channels.getJSONObject(i);
                        list.put(new JSONObject().put("channel_id", channel.get("channel_id"))
                                .put("channel_title", channel.get("channel_title"))
                                .put("radio_type", channel.get("radio_type"))
                                .put("channel_image", channel.get("channel_image")));
                    }
                    StandInServer.send(exchange, 200, "application/json", new JSONObject().put("list", list).toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/radio/getProgramList.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    StandInServer.send(exchange, 405, "text/plain", "POST only");
                    return;
                }
                JSONObject channel = channel(StandInServer.params(exchange).get("channelId"));
                if (channel == null) {
                    StandInServer.send(exchange, 404, "text/plain", "unknown channel");
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(channel.toString());
                    JSONArray names = (JSONArray) answer.remove("programs");
                    answer.remove("stream");
                    JSONArray list = new JSONArray();
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    for (int i = 0; i < names.length(); i++) {
                        int start = (hour - 1 + i + 24) % 24;
                        list.put(new JSONObject().put("start_time", start + ":00")
                                .put("end_time", (start + 1) + ":00").put("name", names.get(i)));
                    }
                    StandInServer.send(exchange, 200, "application/json", answer.put("list", list).toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/radio/aplay.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String auth = exchange.getRequestHeaders().getFirst("JalvemexAuth");
                byte[] blocks;
                try {
                    blocks = Base64.getDecoder().decode(auth == null ? "" : auth);
                } catch (IllegalArgumentException e) {
                    blocks = new byte[0];
                }
                if (blocks.length == 0 || blocks.length % 16 != 0) {
                    StandInServer.send(exchange, 403, "text/plain", "forbidden");
                    return;
                }
                JSONObject channel = channel(StandInServer.params(exchange).get("id"));
                if (channel == null) {
                    StandInServer.send(exchange, 404, "text/plain", "unknown channel");
                    return;
                }
                try {
                    StandInServer.send(exchange, 200, "application/json", new JSONObject().put("url", base + channel.getString("stream")).toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        System.setProperty("hichannel.url", base);
    }

    private static JSONArray channels() {
        return StandInServer.data("radio").optJSONArray("channels");
    }

    private static JSONObject channel(String id) {
        JSONArray channels = channels();
        for (int i = 0; i < channels.length(); i++) {
            if (channels.optJSONObject(i).optString("channel_id").equals(id)) {
                return channels.optJSONObject(i);
            }
        }
        return null;
    }
}
