/*
 * Converts location data into Mapbox LatLng values, from a single Android Location, a list of
 * GeoJSON Points or the track points of a GPX file. The GPX reader parses the whole file into a
 * DOM, takes every trkpt element anywhere in the document in order, and reads its lat and lon
 * attributes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapsHelper {
    private static final String TAG = "MapsHelper";

    public static LatLng locationToLatLng(Location location){
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns null when the file is null and also when opening or parsing fails. It returns an
     * empty list when the file has no trkpt elements, so callers must tell these cases apart.
     */
    public static List<LatLng> decodeGPX(File gpxFile) {

        List<LatLng> points = new ArrayList<>();

        if (gpxFile == null){
            Log.d(TAG,"ERROR file==null");
            return null;
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // do not expand entities declared in the file
        documentBuilderFactory.setExpandEntityReferences(false);

        // The stream is closed also when reading or parsing fails.
        try (FileInputStream fileInputStream = new FileInputStream(gpxFile)) {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Log.d(TAG,"Creating document");
            Document document = documentBuilder.parse(fileInputStream);
            Log.d(TAG,"document created");
            org.w3c.dom.Element rootElement = document.getDocumentElement();
            // getElementsByTagName matches at any depth, so points from all tracks and segments
            // are joined into one list in document order.
            NodeList nodeList = rootElement.getElementsByTagName("trkpt");

            for (int i = 0; i < nodeList.getLength(); i++) {
                org.w3c.dom.Node node = nodeList.item(i);
                NamedNodeMap namedNodeMap = node.getAttributes();
                // Each trkpt must carry lat and lon attributes, which are parsed as decimal
                // degrees; lat="54.68" gives 54.68.
                String latStr = namedNodeMap.getNamedItem("lat").getTextContent();
                Double lat = Double.parseDouble(latStr);
                String longStr = namedNodeMap.getNamedItem("lon").getTextContent();
                Double lon = Double.parseDouble(longStr);

                points.add(new LatLng(lat,lon));
            }

        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.d(TAG,"ERRPR, could not parse GPX file: " + gpxFile.toString());
            e.printStackTrace();
            return null;
        }

        return points;
    }

    /**
     * Keeps the input order. A Point is read by latitude and longitude accessors and passed
     * latitude first, as LatLng expects.
     */
    public static List<LatLng> pointsToLatLngs(List<Point> routePoints){

        Log.d(TAG, "pointsToLatLngs()");

        List<LatLng> latLngs = new ArrayList<>();

        for (Point point : routePoints){
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        }

        return latLngs;
    }
}
