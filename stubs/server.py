#!/usr/bin/env python3
"""Stand-in for the library's server, for the example only: plain HTTP and HTTPS on two loopback
ports (default 8080 and 8443), HTTPS with the stand-in key server.key and its self-signed
certificate assets/kaline.cn.cer. A GET or POST under /api/ gets {"code":0,"message":...}, the
message built from the method, the path and the form fields or JSON body that came; any other
path gets 404.  Usage: python3 stubs/server.py [HTTP_PORT HTTPS_PORT]"""
import json
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qsl


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(self.command + " " + self.path)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        if self.headers.get("Content-Type", "").startswith("application/json"):
            got = "json " + json.dumps(json.loads(body), sort_keys=True)
        else:
            got = "form " + json.dumps(dict(parse_qsl(body)), sort_keys=True)
        self.answer(self.command + " " + self.path + " " + got)

    def answer(self, message):
        if not self.path.startswith("/api/"):
            self.send_error(404)
            return
        data = json.dumps({"code": 0, "message": message}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def serve(port, context=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    http_port, https_port = (int(p) for p in sys.argv[1:3]) if len(sys.argv) > 2 else (8080, 8443)
    here = Path(__file__).parent
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(here / "assets" / "kaline.cn.cer", here / "server.key")
    serve(http_port)
    serve(https_port, context)
    print(f"http://127.0.0.1:{http_port} and https://127.0.0.1:{https_port}", flush=True)
    threading.Event().wait()
