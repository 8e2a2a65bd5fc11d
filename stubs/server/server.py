#!/usr/bin/env python3
"""Stand-in for the app's backend server (the account, config, update and page hosts the app calls).

Run: python3 stubs/server/server.py [port]   (default 8765, on 127.0.0.1)
Seed data (config values, channel flags, latest version) comes from data.json beside this file; what the app
sends is kept in a sqlite store under $STUB_SERVER_VAR_DIR (default /tmp). Answers are {"code", "message", "data"}.
"""
import base64, hashlib, json, os, secrets, sqlite3, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
DB = os.path.join(os.environ.get("STUB_SERVER_VAR_DIR", "/tmp"), "stub-server.sqlite")
SCHEMA = """
create table if not exists devices (device_id text primary key, channel text, original_channel text, phead text, updated real);
create table if not exists users (id integer primary key, union_id text unique, open_id text, nick_name text, gender text, avatar_url text, token text);
create table if not exists feedback (id integer primary key, device_id text, content text, contact text, created real);
create table if not exists push_status (device_id text primary key, status integer, updated real);
create table if not exists push_ids (device_id text, type integer, push_id text, logout_token text, updated real, primary key (device_id, type));
create table if not exists ecpm (id integer primary key, path text, device_id text, ad_type integer, ecpm real, created real);
create table if not exists events (id integer primary key, body text, created real);
"""
PAGES = {"/game/index.html": "game.html", "/store-check.html": "store-check.html", "/agreement.html": "agreement.html",
         "/privacy.html": "privacy.html", "/share.html": "share.html"}


def db():
    con = sqlite3.connect(DB)
    con.executescript(SCHEMA)
    return con


def flags(phead):
    channels = DATA["channels"]
    return channels.get(str(phead.get("channel")), channels["default"])


def set_device_info(body, phead, con, host):
    device = phead.get("deviceid") or ""
    row = con.execute("select original_channel from devices where device_id = ?", (device,)).fetchone()
    original = DATA["deviceChannels"].get(device) or (row[0] if row else None) or phead.get("channel")
    con.execute("insert or replace into devices values (?, ?, ?, ?, ?)",
                (device, phead.get("channel"), original, json.dumps(phead), time.time()))
    return {"originalChannel": original}


def conf_list(body, phead, con, host):
    return {k: DATA["config"][k] for k in body.get("keyList") or [] if k in DATA["config"]}


def shield_config(body, phead, con, host):
    f = flags(phead)
    return {"storeCheckHide": f["storeCheckHide"], "advertShield": f["advertShield"]}


def common_filter(body, phead, con, host):
    return {"filter": flags(phead)["filter"]}


def feedback(body, phead, con, host):
    con.execute("insert into feedback (device_id, content, contact, created) values (?, ?, ?, ?)",
                (phead.get("deviceid"), body.get("content"), body.get("contact"), time.time()))


def login_wechat(body, phead, con, host):
    union_id = body.get("unionId")
    if not union_id:
        raise ValueError("unionId is required")
    row = con.execute("select token from users where union_id = ?", (union_id,)).fetchone()
    token = row[0] if row else secrets.token_hex(16)
    if not row:
        con.execute("insert into users (union_id, open_id, nick_name, gender, avatar_url, token) values (?, ?, ?, ?, ?, ?)",
                    (union_id, body.get("openId"), body.get("nickName"), body.get("gender"), body.get("avatarUrl"), token))
    return {"accessToken": token}


def push_status(body, phead, con, host):
    con.execute("insert or replace into push_status values (?, ?, ?)", (phead.get("deviceid"), body.get("pushStatus"), time.time()))


def push_update(body, phead, con, host):
    data = body.get("data") or {}  # this request carries phead inside data
    if not data.get("gtId"):
        raise ValueError("gtId is required")
    con.execute("insert or replace into push_ids values (?, ?, ?, ?, ?)", ((data.get("phead") or {}).get("deviceid"),
                data.get("type"), data.get("gtId"), data.get("logoutToken"), time.time()))


def ecpm(path):
    def handle(body, phead, con, host):
        con.execute("insert into ecpm (path, device_id, ad_type, ecpm, created) values (?, ?, ?, ?, ?)",
                    (path, phead.get("deviceid"), body.get("adType"), body.get("ecpm"), time.time()))
    return handle


def check_update(body, phead, con, host):
    latest = DATA["latestVersion"]
    if int(phead.get("cversion") or 0) >= latest["versionCode"]:
        return {"config": None}
    config = {k: latest[k] for k in ("versionCode", "versionName", "description", "forceUpdate")}
    return {"config": dict(config, downloadUrl="http://%s/apk/update.apk" % host)}


API = {
    "/callshow-account/api/user/setDeviceInfo": set_device_info,
    "/callshow-account/api/sys/confList": conf_list,
    "/callshow-account/api/feature/shieldConfig": shield_config,
    "/callshow-account/api/common_filter": common_filter,
    "/callshow-account/api/user/feedback": feedback,
    "/idiom-account/api/user/login/weChat": login_wechat,
    "/callshow-account/api/user/updatePushStatus": push_status,
    "/callshow-account/api/push/update": push_update,
    "/callshow-account/api/user/openScreenECPM": ecpm("/callshow-account/api/user/openScreenECPM"),
    "/idiom-account/api/user/openEcpm": ecpm("/idiom-account/api/user/openEcpm"),
    "/callshow-account/api/user/stat/ECPM": ecpm("/callshow-account/api/user/stat/ECPM"),
    "/callshow-account/api/app/checkUpdate": check_update,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path in PAGES:
            with open(os.path.join(HERE, "pages", PAGES[path]), "rb") as f:
                return self.send(200, f.read(), "text/html; charset=utf-8")
        if path == "/apk/update.apk":
            with open(os.path.join(HERE, DATA["latestVersion"]["apk"]), "rb") as f:
                apk = f.read()
            md5 = base64.b64encode(hashlib.md5(apk).digest()).decode()
            return self.send(200, apk, "application/vnd.android.package-archive", [("Content-Md5", md5)])
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        path = self.path.split("?")[0]
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path == "/sa":  # analytics events, kept as sent
            with db() as con:
                con.execute("insert into events (body, created) values (?, ?)", (raw.decode("utf-8", "replace"), time.time()))
            return self.send(200, b"", "text/plain")
        if path not in API:
            return self.send(404, b"not found", "text/plain")
        try:
            body = json.loads(raw or b"{}")
            phead = body.get("phead") or {}
            with db() as con:
                data = API[path](body, phead, con, self.headers.get("Host"))
            answer = {"code": 0, "message": "", "data": data}
        except ValueError as e:
            answer = {"code": 1, "message": str(e), "data": None}
        self.send(200, json.dumps(answer, ensure_ascii=False).encode(), "application/json; charset=utf-8")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stub server on http://127.0.0.1:%d, store %s" % (port, DB), flush=True)
    db().close()  # the store exists from the start, for readers
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
