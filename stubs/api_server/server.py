#!/usr/bin/env python3
# Stand-in for the guide's API server (the app's operation-request endpoint and its media files), which cannot be
# reached from here: it answers the API functions the app calls and serves the media from a local data folder.
import argparse
import json
import mimetypes
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

OBJECT_NOT_FOUND = 265  # ErrorModel.API_OBJECT_NOT_FOUND
SOFT_ERROR = 1  # ErrorModel.SOFT_ERROR
CONTENT_KEYS = {"getGeneralAppData": ("poi_categories", "cities", "games"),
                "getRoutesList": ("routes",),
                "getPoiList": ("pois",)}
NOT_SERVED = ("getReviews", "pushReview", "getGamesList", "createSession", "getTripList")
THUMB_ITEMS = {"poi": "pois", "route": "routes"}
USER_RATES = ("-2", "-1", "1", "2")
RELATIVE_URL_PREFIXES = ("media/", "share/")
mimetypes.add_type("application/gpx+xml", ".gpx")


class BadRequest(Exception):
    pass


def error_object(code, dev_message):
    return {"errorObject": {"errorCode": code, "errorType": SOFT_ERROR, "devMessage": dev_message}}


class Store:
    """The data folder's content plus what the server keeps while it runs: thumb rates and pushed trips."""

    def __init__(self, data_dir):
        self.media_dir = os.path.realpath(os.path.join(data_dir, "media"))
        with open(os.path.join(data_dir, "content.json"), encoding="utf-8") as content_file:
            self.content = json.load(content_file)
        self.langs = self.content["langs"]
        self.rates = {(item_type, item[item_type + "_id"]): item["thumb_rate"]
                      for item_type, key in THUMB_ITEMS.items() for item in self.content[key]}
        self.trips = {}  # api_token -> {trip_id: trip}
        self.last_trip_id = 0
        self.lock = threading.Lock()

    def localize(self, value, lang, base_url):
        """Picks the asked language out of {"lt": ..., "en": ...} texts and makes relative URLs absolute."""
        if isinstance(value, dict):
            if set(value) == set(self.langs):
                return value[lang]
            return {key: self.localize(item, lang, base_url) for key, item in value.items()}
        if isinstance(value, list):
            return [self.localize(item, lang, base_url) for item in value]
        if isinstance(value, str) and value.startswith(RELATIVE_URL_PREFIXES):
            return base_url + value
        return value

    def content_for(self, function, lang, base_url):
        answer = {key: self.localize(self.content[key], lang, base_url) for key in CONTENT_KEYS[function]}
        with self.lock:
            for item_type, key in THUMB_ITEMS.items():
                for item in answer.get(key, []):
                    item["thumb_rate"] = self.rates[(item_type, item[item_type + "_id"])]
        return answer

    def thumb_rate(self, function, query):
        item_type, item_id = query.get("item_type"), query.get("item_id", "")
        if item_type not in THUMB_ITEMS or not item_id.isdigit():
            raise BadRequest("item_type must be poi or route and item_id a number")
        if function == "pushThumbRate" and query.get("user_rate") not in USER_RATES:
            raise BadRequest("user_rate must be one of " + ", ".join(USER_RATES))
        key = (item_type, int(item_id))
        with self.lock:
            if key not in self.rates:
                return error_object(OBJECT_NOT_FOUND, "no %s with id %s" % key)
            if function == "pushThumbRate":
                self.rates[key] += int(query["user_rate"])
            return {"item_type": item_type, "item_id": item_id, "thumb_rate": self.rates[key]}

    def push_trips(self, api_token, body):
        try:
            posted = json.loads(body)
        except ValueError:
            raise BadRequest("body is not JSON")
        if not isinstance(posted, dict) or not isinstance(posted.get("trips"), list) \
                or not all(isinstance(trip, dict) and isinstance(trip.get("trip_id", 0), (int, type(None)))
                           for trip in posted["trips"]):
            raise BadRequest("body must be an object with a trips list, each trip_id a number or null")
        with self.lock:
            kept = {} if posted.get("delete_missing_trips") == 1 else dict(self.trips.get(api_token, {}))
            for trip in posted["trips"]:
                trip_id = trip.get("trip_id")
                if trip_id is None:
                    self.last_trip_id += 1
                    trip_id = self.last_trip_id
                self.last_trip_id = max(self.last_trip_id, trip_id)
                kept[trip_id] = {"trip_id": trip_id, "version": trip.get("version"), "name": trip.get("name"),
                                 "pois": trip.get("pois") or []}
            self.trips[api_token] = kept
            return {"trips": list(kept.values())}


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_GET(self):
        self.answer(send_body=True)

    def do_HEAD(self):
        self.answer(send_body=False)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(send_body=True, body=self.rfile.read(length))

    def answer(self, send_body, body=b""):
        url = urlsplit(self.path)
        query = {key: values[-1] for key, values in parse_qs(url.query, keep_blank_values=True).items()}
        if "function" not in query:
            self.send_media(unquote(url.path), send_body)
            return
        status = 200
        try:
            reply = self.call(query, body)
        except BadRequest as bad:
            status, reply = 400, error_object(400, str(bad))
        data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send(status, "application/json; charset=utf-8", data, send_body)

    def call(self, query, body):
        function, api_token = query["function"], query.get("api_token")
        if not api_token:
            raise BadRequest("api_token missing")
        if function in CONTENT_KEYS:
            lang = query.get("lang_code")
            lang = lang if lang in self.store.langs else self.store.langs[0]
            return self.store.content_for(function, lang, "http://%s/" % self.headers.get("Host", "127.0.0.1"))
        if function in ("getThumbRate", "pushThumbRate"):
            return self.store.thumb_rate(function, query)
        if function == "pushTripList":
            return self.store.push_trips(api_token, body)
        if function in NOT_SERVED:
            return error_object(OBJECT_NOT_FOUND, "function %s is not served by this stand-in" % function)
        return error_object(OBJECT_NOT_FOUND, "unknown function " + function)

    def send_media(self, path, send_body):
        media_dir = self.store.media_dir
        file_path = os.path.realpath(os.path.join(media_dir, path[len("/media/"):])) if path.startswith("/media/") else ""
        if not file_path.startswith(media_dir + os.sep) or not os.path.isfile(file_path):
            self.send(404, "text/plain; charset=utf-8", b"not found\n", send_body)
            return
        with open(file_path, "rb") as media_file:
            data = media_file.read()
        self.send(200, mimetypes.guess_type(file_path)[0] or "application/octet-stream", data, send_body)

    def send(self, status, content_type, data, send_body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if send_body:
            self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = parser.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("API stand-in on http://127.0.0.1:%d/ serving %s" % (args.port, os.path.abspath(args.data)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
