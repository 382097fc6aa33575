#!/usr/bin/env python3
"""Stand-in for the game portal's servers that the app calls (app info, public IP, sign-up,
login, bank info, session check), for runs of the app under Robolectric. It is not the real
service: accounts and sessions are kept in memory, the settings file is read on every request.
Usage: server.py SETTINGS.json CERT_AND_KEY.pem  (HTTPS on the settings' host and port)"""
import json, re, ssl, subprocess, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

accounts = {}  # username -> {"password", "tel", "currency", "user_id"}
latest = {}    # user_id -> session id of that user's latest login
NAME = re.compile(r"[A-Za-z0-9]+")


def settings():
    with open(sys.argv[1]) as f:
        return json.load(f)


def public_ip(caller):
    # a caller on loopback gets this machine's first non-loopback address
    if not caller.startswith("127."):
        return caller
    found = subprocess.run(["hostname", "-I"], capture_output=True, text=True).stdout.split()
    return found[0] if found else caller


def app_info(form, conf):
    keys = ("android_version", "android_link", "new_tab", "domain")
    return {"code": "1", "data": {k: conf[k] for k in keys}}


def login(form, conf):
    name, password = form.get("username", ""), form.get("password", "")
    if not name or not password:
        return {"code": "-3"}
    if not NAME.fullmatch(name):
        return {"code": "-1"}
    account = accounts.get(name)
    if account is None or account["password"] != password:
        return {"code": "-2"}
    latest[account["user_id"]] = session = uuid.uuid4().hex
    return {"code": "1", "data": {"session_id": session, "user_id": account["user_id"]}}


def signup(form, conf):
    name, password, tel, currency = (form.get(k, "") for k in ("username", "password", "tel", "currency"))
    if not (name and password and tel):
        code, msg = "-3", "Some data is missing"
    elif not NAME.fullmatch(name):
        code, msg = "-1", "The user name holds special symbols"
    elif not 6 <= len(name) <= 20:
        code, msg = "-100", "The user name needs 6 to 20 characters"
    elif not 6 <= len(password) <= 20:
        code, msg = "-101", "The password needs 6 to 20 characters"
    elif not re.fullmatch(r"\+?[0-9]{6,15}", tel):
        code, msg = "-12", "Invalid phone number"
    elif currency not in conf["currencies"]:
        code, msg = "-2", "No bank account in that currency"
    elif name in accounts:
        code, msg = "-4", "The user name has been used"
    elif any(a["tel"] == tel for a in accounts.values()):
        code, msg = "-6", "The phone number has been used"
    else:
        accounts[name] = {"password": password, "tel": tel, "currency": currency,
                          "user_id": str(len(accounts) + 1)}
        code, msg = "1", ""
    return {"code": code, "errMsg": msg}


def bank_info(form, conf):
    return {"code": "1", "data": [{"currency": c} for c in conf["currencies"]]}


def credit(form, conf):
    user, session = form.get("user_id", ""), form.get("session_id", "")
    fresh = form.get("web_id") == conf["web_id"] and session and latest.get(user) == session
    return {"code": "1" if fresh else "-1"}


PAGES = {"app_info": app_info, "login_submitter": login, "signup_submitter": signup,
         "get_bankinfo": bank_info, "credit_submitter": credit}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.headers.get("Host", "").startswith("api.ipify.org"):
            self.answer(200, {"ip": public_ip(self.client_address[0])})
        else:
            self.answer(404, {"code": "0"})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        page = parse_qs(urlsplit(self.path).query).get("page", [""])[0]
        if page in PAGES:
            self.answer(200, PAGES[page](form, settings()))
        else:
            self.answer(404, {"code": "0"})


if __name__ == "__main__":
    conf = settings()
    server = ThreadingHTTPServer((conf["host"], conf["port"]), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
