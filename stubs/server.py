#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had here: a small working replacement
that serves exactly the calls of the app's ApiService and the files that the app fetches.

Every answer is computed from the request, the devices registered since the server started and
stubs/data.json, which is read anew for each request: per device ID its apps and its warehouse
record, and the newest version with its file. Files lie in stubs/files.

Usage: python3 stubs/server.py PORT   (listens on 127.0.0.1:PORT)
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
registered = {}  # device ID -> time it registered
last_seen = {}   # device ID -> time of its last heartbeat


def load_data():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def file_url(self, path):
        return "http://%s/files/%s" % (self.headers["Host"], path)

    def answer(self, status, body, content_type="application/json; charset=utf-8"):
        if isinstance(body, dict):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlparse(self.path)
        device_id = parse_qs(url.query).get("deviceId", [""])[0]
        if url.path == "/device/register":
            if not device_id:
                return self.answer(200, {"code": 400, "msg": "设备ID为空"})
            registered[device_id] = time.time()
            return self.answer(200, {"code": 200, "msg": "注册成功"})
        if url.path == "/device/heart":
            if device_id not in registered:
                return self.answer(200, {"code": 401, "msg": "设备未注册"})
            last_seen[device_id] = time.time()
            return self.answer(200, {"code": 200, "msg": "在线"})
        self.answer(404, {"code": 404, "msg": "没有这个接口"})

    def do_GET(self):
        url = urlparse(self.path)
        device_id = parse_qs(url.query).get("deviceId", [""])[0]
        data = load_data()
        device = data["devices"].get(device_id, {})
        if url.path == "/device/apps":
            if device_id not in registered:
                return self.answer(200, {"code": 401, "msg": "设备未注册"})
            apps = [{"name": app["name"], "url": self.file_url(app["page"]),
                     "iconUrl": self.file_url(app["icon"])} for app in device.get("apps", [])]
            return self.answer(200, {"code": 200, "msg": "", "data": apps})
        if url.path == "/warehouse/detail":
            if "warehouse" not in device:
                return self.answer(200, {"code": 404, "msg": "没有料仓信息"})
            return self.answer(200, {"code": 200, "msg": "", "data": device["warehouse"]})
        if url.path == "/app/newVersion":
            version = dict(data["version"])
            version["url"] = self.file_url(version.pop("file"))
            return self.answer(200, {"code": 200, "msg": "", "data": version})
        path = os.path.normpath(os.path.join(FILES, url.path[len("/files/"):]))
        if url.path.startswith("/files/") and path.startswith(FILES) and os.path.isfile(path):
            types = {".png": "image/png", ".html": "text/html; charset=utf-8",
                     ".apk": "application/vnd.android.package-archive"}
            with open(path, "rb") as f:
                return self.answer(200, f.read(), types.get(os.path.splitext(path)[1], "application/octet-stream"))
        self.answer(404, {"code": 404, "msg": "没有这个接口"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("stub server on http://localhost:%s/" % sys.argv[1], flush=True)
    server.serve_forever()
