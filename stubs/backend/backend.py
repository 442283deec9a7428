#!/usr/bin/env python3
"""Bilen Privat backend stand-in: a small working stand-in for the app's web service,
used by the tests and the start command. Standard library only.

Usage: python3 stubs/backend/backend.py [--port 8089] [--store PATH]
GET answers come from data.json next to this file; POSTs are kept in memory and,
with --store, written to PATH as {"clients": [...], "reports": [...], "weather": [...]}.
"""
import argparse, base64, json, os, re, struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
GETS = {"/api/brands.json": "brands", "/api/check_list.json": "check_list", "/api/glass/index.json": "glass",
        "/api/tips.json": "tips", "/api/roadside_assistance.json": "roadside_assistance", "/api/contacts.json": "contacts",
        "/api/crash_types.json": "crash_types", "/api/insurance_companies.json": "insurance_companies",
        "/api/garages/filtered.json": "garages", "/api/emergency_rooms.json": "emergency_rooms",
        "/api/contents.json": "contents", "/api/translation/segment/93/mobile/default": "translation"}
POSTS = ("/api/clients/add.json", "/api/reports/add.json", "/weather/subscribe")
MODELS_RE, LOGO_RE = re.compile(r"^/api/brands/index/([^/]+)/\.json$"), re.compile(r"^/logos/([\w.-]+)\.png$")
STORE, LOCK, ARGS = {"clients": [], "reports": [], "weather": []}, threading.Lock(), None


def log(*parts):
    print(*parts, flush=True)


def save():  # caller holds LOCK
    if ARGS.store:
        tmp = ARGS.store + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(STORE, f, ensure_ascii=False, indent=1)
        os.replace(tmp, ARGS.store)


def png(name):  # 16x16 plain colour PNG, colour derived from the name
    c = zlib.crc32(name.encode()) & 0xFFFFFF
    rgb = bytes([c >> 16 | 0x40, (c >> 8) & 0xFF | 0x40, c & 0xFF | 0x40])
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = b"".join(b"\0" + rgb * 16 for _ in range(16))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def text(b):
    try:
        return b.decode("utf-8")
    except UnicodeDecodeError:
        return b.decode("latin-1")


def parse_form(body):
    try:
        return dict(parse_qsl(text(body), keep_blank_values=True, encoding="utf-8", errors="strict"))
    except UnicodeDecodeError:  # Apache UrlEncodedFormEntity defaults to ISO-8859-1
        return dict(parse_qsl(text(body), keep_blank_values=True, encoding="latin-1"))


def parse_multipart(body, ctype):
    m = re.search(r'boundary\s*=\s*(?:"([^"]+)"|([^\s;,]+))', ctype, re.I)
    if not m:
        raise ValueError("multipart without boundary")
    fields = {}
    for part in body.split(b"--" + (m.group(1) or m.group(2)).encode("latin-1"))[1:]:
        if part.startswith(b"--"):
            break
        part = part[2:] if part.startswith(b"\r\n") else part[1:] if part.startswith(b"\n") else part
        i, j = part.find(b"\r\n\r\n"), part.find(b"\n\n")
        head, content = (part[:i], part[i + 4:]) if i >= 0 and (j < 0 or i <= j) else (part[:j], part[j + 2:])
        content = content[:-2] if content.endswith(b"\r\n") else content[:-1] if content.endswith(b"\n") else content
        name = re.search(rb'content-disposition:[^\r\n]*?\bname="([^"]*)"', head, re.I)
        if name:
            fields[text(name.group(1))] = text(content)
    return fields


def nest(fields):  # "A[0][b]" -> {"A": [{"b": ...}]}
    root = {}
    for key, value in fields.items():
        path = [key.split("[", 1)[0]] + re.findall(r"\[([^\]]*)\]", key)
        node = root
        for p in path[:-1]:
            if not isinstance(node.get(p), dict):
                node[p] = {}
            node = node[p]
        node[path[-1]] = value

    def lists(o):
        if not isinstance(o, dict):
            return o
        o = {k: lists(v) for k, v in o.items()}
        return [o[k] for k in sorted(o, key=int)] if o and all(k.isdigit() for k in o) else o
    return lists(root)


def to_int(v):
    try:
        return int(str(v).strip())
    except ValueError:
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "BilenPrivatStub/1.0"

    def log_message(self, *a):
        pass

    def send(self, code, obj=None, body=None, ctype="application/json; charset=utf-8", extra=()):
        if body is None:
            body = json.dumps(obj, ensure_ascii=False).replace("{host}", "http://127.0.0.1:%d" % self.server.server_address[1]).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for h in extra:
            self.send_header(*h)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def error(self, code, msg, extra=()):
        self.send(code, {"error": {"code": code, "message": msg}}, extra=extra)

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if not size:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self):
        try:
            self.handle_request()
        except Exception as e:  # answer instead of dropping the connection
            log("  error: %r" % e)
            self.error(500, "Internal error: %r" % e)

    def handle_request(self):
        url, raw, ctype = urlsplit(self.path), self.body(), self.headers.get("Content-Type", "")
        path = url.path
        log(self.command, self.path)
        is_get = path in GETS or MODELS_RE.match(path) or LOGO_RE.match(path)
        if not is_get and path not in POSTS:
            return self.error(404, "Not found: " + path)
        if self.command != ("GET" if is_get else "POST"):
            return self.error(405, "Method not allowed", [("Allow", "GET" if is_get else "POST")])
        if path in GETS:
            return self.send(200, {"data": DATA[GETS[path]]})
        if MODELS_RE.match(path):
            bid = MODELS_RE.match(path).group(1)
            brand = next((b["Brand"] for b in DATA["brands"] if b["Brand"]["id"] == bid), None)
            if brand is None:
                return self.error(404, "Unknown brand id: " + bid)
            return self.send(200, {"data": [{"Brand": brand, "Models": DATA["models"].get(bid, [])}]})
        if LOGO_RE.match(path):
            return self.send(200, body=png(LOGO_RE.match(path).group(1)), ctype="image/png")
        try:
            multipart = ctype.lower().startswith("multipart/")
            if multipart:
                fields = parse_multipart(raw, ctype)
            else:
                fields = parse_form(raw)
        except ValueError as e:
            return self.error(400, "Bad body: %s" % e)
        getattr(self, {"/api/clients/add.json": "clients", "/api/reports/add.json": "reports",
                       "/weather/subscribe": "weather"}[path])(fields, multipart, dict(parse_qsl(url.query)))

    def stored(self, kind, item):
        with LOCK:
            STORE[kind].append(item)
            save()
        log("  stored %s: %s" % (kind, json.dumps(item, ensure_ascii=False)))

    def clients(self, f, multipart, query):
        item = {"email": f.get("email"), "opt_in": str(f.get("opt_in", "")).strip().lower() in ("true", "1", "on", "yes")}
        self.stored("clients", item)
        self.send(200, {"data": {"Client": item}})

    def weather(self, f, multipart, q):
        pc, mobile = q.get("postcode", ""), q.get("mobile", "")
        if not (re.fullmatch(r"\d{4}", pc) and re.fullmatch(r"\d{8}", mobile)):
            log("  weather rejected: need postcode=<4 digits>&mobile=<8 digits>")
            return self.error(400, "postcode must be 4 digits and mobile 8 digits")
        item = {"postcode": pc, "mobile": mobile}
        self.stored("weather", item)
        self.send(200, {"data": {"Subscription": item}})

    def reports(self, f, multipart, query):
        if not multipart:  # (a) create a report from a form post
            with LOCK:
                rid = str(len(STORE["reports"]) + 1)
                item = dict(id=rid, **nest(f))
                item["assets"] = []
                STORE["reports"].append(item)
                save()
            log("  stored reports: %s" % json.dumps(item, ensure_ascii=False))
            return self.send(200, {"data": {"Report": {"id": rid}}})
        rid = f.get("Report[id]", "").strip()  # (b) attach photos to a report
        if not rid:
            log("  multipart without Report[id]: nothing stored")
            return self.send(200, {"data": {"Report": None, "assets": 0}})
        assets = []
        for n in sorted({int(m) for m in re.findall(r"Assets\[(\d+)\]", " ".join(f))}):
            b64 = re.sub(r"[^A-Za-z0-9+/_-]", "", f.get("Assets[%d][base64]" % n, ""))
            try:
                data = base64.b64decode(b64.replace("-", "+").replace("_", "/") + "=" * (-len(b64) % 4))
            except ValueError:
                data = b""
            ic = f.get("Assets[%d][is_counterpart]" % n)
            assets.append({"position": to_int(f.get("Assets[%d][position]" % n)), "is_counterpart": None if ic is None else to_int(ic),
                           "bytes": len(data), "jpeg": data[:2] == b"\xff\xd8"})
        with LOCK:
            report = next((r for r in STORE["reports"] if r["id"] == rid), None)
            if report is not None:
                report["assets"].extend(assets)
                save()
        if report is None:
            log("  unknown report id %s: nothing stored" % rid)
            return self.error(404, "Unknown report id: " + rid)
        log("  stored assets for report %s: %s" % (rid, json.dumps(assets)))
        self.send(200, {"data": {"Report": {"id": rid}, "assets": len(assets)}})

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = do_HEAD = do_OPTIONS = route


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Bilen Privat backend stand-in")
    p.add_argument("--port", type=int, default=8089)
    p.add_argument("--store", help="JSON file rewritten after every change (starts empty)")
    ARGS = p.parse_args()
    try:
        server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    except OSError as e:
        raise SystemExit("backend: cannot listen on 127.0.0.1:%d: %s" % (ARGS.port, e))
    server.daemon_threads = True
    with LOCK:
        save()
    log("backend ready on %d" % server.server_address[1])
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
