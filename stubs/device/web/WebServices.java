package web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Stand-in for the web services the art and info lookups call, which this machine cannot reach:
 * the iTunes search API (itunes.apple.com/search), Last.fm (ws.audioscrobbler.com/2.0/:
 * album.getInfo, album.search, artist.getInfo), Flickr's group pool (api.flickr.com/services/rest/,
 * flickr.groups.pools.getPhotos), Google's image search page (www.google.com/search), and the
 * image hosts their answers point at. It is one small HTTP server on the loopback address that
 * answers in each service's format, computed from a folder given to {@link #start(File)}:
 * <ul>
 * <li>albums/"Artist - Album".png|jpg: an album's cover, with an optional "Artist - Album".txt (its
 * description);</li>
 * <li>artists/"Artist".png|jpg: an artist's picture, with an optional "Artist".txt (biography);</li>
 * <li>genres/"tag words".png|jpg: the genre pool's photos, tagged with the words of their name; a
 * photo kept under the name a URL ends with (as the app's built-in genre picture URLs) is served
 * at that URL.</li>
 * </ul>
 * A search matches an entry when its words hold all words of the entry's artist, album or name
 * (a genre photo: when the photo has all the tag's words); the info calls match names word for
 * word. No match gives each service's empty answer (Last.fm: 404 with its error).
 * <p>
 * The app keeps its URLs: {@link #start(File)} points the JVM's URL handling at the stand-in as
 * a network's proxy would. Every http and https URL opened afterwards that names another host
 * than this machine's loopback goes, as plain http, through the stand-in as its HTTP proxy; URLs
 * of the loopback host connect straight.
 */
public final class WebServices extends NanoHTTPD {
    /** Shared by every copy of this class the test class loaders make, as the URL handler is. */
    private static final String PORT = "web.services.port";
    private static final String FOLDER = "web.services.folder";
    private static final String[] KINDS = {"albums", "artists", "genres"};

    private WebServices() {
        super(InetAddress.getLoopbackAddress().getHostAddress(), 0);
    }

    /**
     * Answers the web's requests from folder from now on, and connects the phone to a Wi-Fi network
     * (Robolectric's phone has none); the first call starts the server.
     */
    public static synchronized void start(File folder) throws IOException {
        System.setProperty(FOLDER, folder.getAbsolutePath());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (System.getProperty(PORT) != null) {
            return;
        }
        WebServices server = new WebServices();
        server.start(SOCKET_READ_TIMEOUT, true);
        final int port = server.getListeningPort();
        // Made before the factory is set, so it keeps the JVM's own http handler.
        final URL direct = new URL("http://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol) ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return openConnection(u, null);
                    }

                    @Override
                    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                        URL plain = new URL(direct, "http://" + u.getAuthority() + u.getFile());
                        if (isLoopback(u.getHost())) {
                            return plain.openConnection();
                        }
                        return plain.openConnection(new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
                    }
                });
        System.setProperty(PORT, String.valueOf(port));
    }

    private static boolean isLoopback(String host) throws IOException {
        return "localhost".equals(host)
                || (host.matches("[0-9.]+|\\[?[0-9a-fA-F:]+\\]?") && InetAddress.getByName(host).isLoopbackAddress());
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String host = session.getHeaders().get("host");
        String path = uri;
        if (uri.startsWith("http://")) {
            int slash = uri.indexOf('/', 7);
            host = slash < 0 ? uri.substring(7) : uri.substring(7, slash);
            path = slash < 0 ? "/" : uri.substring(slash);
        }
        Map<String, String> q = session.getParms();
        try {
            if ("itunes.apple.com".equals(host) && "/search".equals(path)) {
                return json(Response.Status.OK, iTunes(q.get("term"), q.get("entity")));
            } else if ("ws.audioscrobbler.com".equals(host) && path.startsWith("/2.0")) {
                return lastFm(q);
            } else if ("api.flickr.com".equals(host) && path.startsWith("/services/rest")
                    && "flickr.groups.pools.getPhotos".equals(q.get("method"))) {
                return newFixedLengthResponse(Response.Status.OK, "text/xml", flickrPool(q.get("tags")));
            } else if ("www.google.com".equals(host) && "/search".equals(path)) {
                return newFixedLengthResponse(Response.Status.OK, "text/html", googleImages(q.get("q")));
            }
            return image(path);
        } catch (IOException | JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    // The services

    private static JSONObject iTunes(String term, String entity) throws JSONException, IOException {
        JSONArray results = new JSONArray();
        for (File f : matches("albums", term)) {
            String[] name = albumName(f);
            results.put(new JSONObject()
                    .put("wrapperType", "song".equals(entity) ? "track" : "collection")
                    .put("artistName", name[0])
                    .put("collectionName", name[1])
                    .put("collectionViewUrl", "https://music.apple.com/album/" + encode(name[1]))
                    .put("artworkUrl60", "https://is1-ssl.mzstatic.com/image/thumb/albums/"
                            + encode(f.getName()) + "/60x60bb.jpg"));
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results);
    }

    private static Response lastFm(Map<String, String> q) throws JSONException, IOException {
        String method = q.get("method");
        if ("album.getInfo".equals(method)) {
            for (File f : entries("albums")) {
                String[] name = albumName(f);
                if (words(name[0]).equals(words(q.get("artist"))) && words(name[1]).equals(words(q.get("album")))) {
                    return json(Response.Status.OK, new JSONObject().put("album",
                            lastFmAlbum(f).put("wiki", text(f))));
                }
            }
            return json(Response.Status.NOT_FOUND, new JSONObject().put("error", 6).put("message", "Album not found"));
        } else if ("artist.getInfo".equals(method)) {
            for (File f : entries("artists")) {
                if (words(baseName(f)).equals(words(q.get("artist")))) {
                    return json(Response.Status.OK, new JSONObject().put("artist", new JSONObject()
                            .put("name", baseName(f))
                            .put("url", "https://www.last.fm/music/" + encode(baseName(f)))
                            .put("image", lastFmImages("artists", f))
                            .put("bio", text(f))));
                }
            }
            return json(Response.Status.NOT_FOUND, new JSONObject().put("error", 6)
                    .put("message", "The artist you supplied could not be found"));
        } else if ("album.search".equals(method)) {
            JSONArray albums = new JSONArray();
            for (File f : entries("albums")) {
                if (containsAll(words(q.get("album")), words(albumName(f)[1]))) {
                    albums.put(lastFmAlbum(f));
                }
            }
            return json(Response.Status.OK, new JSONObject().put("results", new JSONObject()
                    .put("albummatches", new JSONObject().put("album", albums))));
        }
        return json(Response.Status.BAD_REQUEST, new JSONObject().put("error", 3).put("message", "Invalid Method"));
    }

    private static JSONObject lastFmAlbum(File f) throws JSONException {
        String[] name = albumName(f);
        return new JSONObject().put("name", name[1]).put("artist", name[0])
                .put("url", "https://www.last.fm/music/" + encode(name[0]) + "/" + encode(name[1]))
                .put("image", lastFmImages("albums", f));
    }

    private static JSONArray lastFmImages(String kind, File f) throws JSONException {
        JSONArray images = new JSONArray();
        String[][] sizes = {{"small", "34s"}, {"medium", "64s"}, {"large", "174s"}, {"extralarge", "300x300"},
                {"mega", "300x300"}};
        for (String[] size : sizes) {
            images.put(new JSONObject().put("size", size[0]).put("#text",
                    "https://lastfm.freetls.fastly.net/i/u/" + size[1] + "/" + kind + "/" + encode(f.getName())));
        }
        return images;
    }

    /** Last.fm's wiki or bio: the text file beside the image, its first paragraph the summary. */
    private static JSONObject text(File image) throws JSONException, IOException {
        File txt = new File(image.getParentFile(), baseName(image) + ".txt");
        if (!txt.isFile()) {
            return null;
        }
        String content = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim();
        int end = content.indexOf("\n\n");
        return new JSONObject().put("published", "").put("content", content)
                .put("summary", end < 0 ? content : content.substring(0, end));
    }

    private static String flickrPool(String tags) throws IOException {
        StringBuilder photos = new StringBuilder();
        int total = 0;
        for (File f : entries("genres")) {
            int[] size = imageSize(f);
            if (size != null && (tags == null || containsAll(words(baseName(f)), words(tags)))) {
                total++;
                photos.append("<photo id=\"").append(total).append("\" title=\"").append(xml(baseName(f)))
                        .append("\" ispublic=\"1\" views=\"0\" url_s=\"https://live.staticflickr.com/genres/")
                        .append(xml(encode(f.getName()))).append("\" width_s=\"").append(size[0])
                        .append("\" height_s=\"").append(size[1]).append("\"/>\n");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">\n<photos page=\"1\" pages=\""
                + (total > 0 ? 1 : 0) + "\" perpage=\"20\" total=\"" + total + "\">\n" + photos
                + "</photos>\n</rsp>\n";
    }

    private static String googleImages(String text) throws IOException {
        StringBuilder page = new StringBuilder("<!doctype html><html><head><title>")
                .append(xml(text)).append(" - Google Search</title></head><body><div id=\"search\">\n");
        for (String kind : KINDS) {
            for (File f : matches(kind, text)) {
                int[] size = imageSize(f);
                if (size != null) {
                    String url = "https://encrypted-tbn0.gstatic.com/images/" + kind + "/" + encode(f.getName());
                    page.append("<a href=\"/imgres?imgurl=").append(url).append("&amp;h=").append(size[1])
                            .append("&amp;w=").append(size[0]).append("&amp;\"><img src=\"").append(url)
                            .append("\"></a>\n");
                }
            }
        }
        page.append("</div>\n<script>\n");
        // The page's scripts: the real page is far longer than 30 KiB, and the app reads no shorter one.
        while (page.length() < 40000) {
            page.append("/* ").append("-".repeat(76)).append(" */\n");
        }
        return page.append("</script></body></html>\n").toString();
    }

    /** An image of the folder by the URL's path: ".../kind/file..." or, failing that, its last part. */
    private static Response image(String path) throws IOException {
        List<String> parts = Arrays.asList(path.split("/"));
        File found = null;
        for (int i = 0; found == null && i + 1 < parts.size(); i++) {
            if (Arrays.asList(KINDS).contains(parts.get(i))) {
                File f = new File(folder(), parts.get(i) + "/" + parts.get(i + 1));
                found = f.isFile() ? f : null;
            }
        }
        for (int i = 0; found == null && i < KINDS.length && !parts.isEmpty(); i++) {
            File f = new File(folder(), KINDS[i] + "/" + parts.get(parts.size() - 1));
            found = f.isFile() ? f : null;
        }
        if (found == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        }
        String lower = found.getName().toLowerCase(Locale.ROOT);
        return newFixedLengthResponse(Response.Status.OK, lower.endsWith(".png") ? "image/png" : "image/jpeg",
                new FileInputStream(found), found.length());
    }

    // The folder

    private static File folder() {
        return new File(System.getProperty(FOLDER));
    }

    /** The images of a kind, by name. */
    private static List<File> entries(String kind) {
        List<File> images = new ArrayList<>();
        File[] files = new File(folder(), kind).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g)")) {
                images.add(f);
            }
        }
        Collections.sort(images);
        return images;
    }

    /** The entries of a kind a search text finds, those sharing most words first. */
    private static List<File> matches(String kind, String text) {
        final List<String> query = words(text);
        List<File> found = new ArrayList<>();
        for (File f : entries(kind)) {
            String[] name = "albums".equals(kind) ? albumName(f) : new String[] {baseName(f)};
            for (String part : name) {
                if (containsAll(query, words(part))) {
                    found.add(f);
                    break;
                }
            }
        }
        found.sort((a, b) -> common(query, b) - common(query, a));
        return found;
    }

    private static int common(List<String> query, File f) {
        List<String> name = new ArrayList<>(words(baseName(f)));
        name.retainAll(query);
        return name.size();
    }

    private static String baseName(File f) {
        String name = f.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** "Artist - Album" as artist and album. */
    private static String[] albumName(File f) {
        String name = baseName(f);
        int dash = name.indexOf(" - ");
        return dash < 0 ? new String[] {"", name} : new String[] {name.substring(0, dash), name.substring(dash + 3)};
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static boolean containsAll(List<String> words, List<String> wanted) {
        return !wanted.isEmpty() && words.containsAll(wanted);
    }

    /** Width and height from the image file's header, or null when it is no image. */
    private static int[] imageSize(File f) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            return new int[] {reader.getWidth(0), reader.getHeight(0)};
        }
    }

    private static Response json(Response.Status status, JSONObject body) {
        return newFixedLengthResponse(status, "application/json", body.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
