#!/usr/bin/env python3
"""Stand-in for the LLM services and the AI back end, which cannot be reached here.

A small local HTTP server on 127.0.0.1 that answers from the request it receives:
- POST /v1beta/models/{model}:streamGenerateContent?alt=sse&key=K  Gemini-style server-sent
  events spelling out a reply made from the last user text; no key, or one other than the KEY
  given at start, gives a 400 JSON error.
- POST /api/chat with "stream": true  Ollama-style newline-delimited JSON chunks, the last one
  with "done": true.
- any other path  echoes the method, path, query, headers and body as JSON, with an
  X-Stand-In header, so that forwarding can be checked both ways.

Usage: python3 stubs/llm_stand_in.py PORT [KEY]
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def reply_tokens(text):
    """The reply, as the tokens it is streamed in."""
    words = ('You said: ' + text).split(' ')
    return [w if i == len(words) - 1 else w + ' ' for i, w in enumerate(words)]


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def _body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def _send(self, status, content_type, chunks):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Transfer-Encoding', 'chunked')
        self.end_headers()
        for chunk in chunks:
            data = chunk.encode()
            self.wfile.write(b'%x\r\n%s\r\n' % (len(data), data))
            self.wfile.flush()
        self.wfile.write(b'0\r\n\r\n')

    def _gemini(self, url, body):
        key = parse_qs(url.query).get('key', [''])[0]
        if not key or self.server.key not in (None, key):
            error = {'error': {'code': 400, 'message': 'API key not valid. Please pass a valid API key.',
                               'status': 'INVALID_ARGUMENT'}}
            self._send(400, 'application/json', [json.dumps(error, indent=2) + '\n'])
            return
        users = [c for c in body.get('contents', []) if c.get('role') == 'user']
        text = users[-1]['parts'][0]['text'] if users else ''
        chunks = ['data: ' + json.dumps({'candidates': [{'content': {'role': 'model', 'parts': [{'text': t}]}}]}) + '\r\n\r\n'
                  for t in reply_tokens(text)]
        self._send(200, 'text/event-stream', chunks)

    def _ollama(self, body):
        users = [m for m in body.get('messages', []) if m.get('role') == 'user']
        text = users[-1].get('content', '') if users else ''
        model = body.get('model', '')
        chunks = [json.dumps({'model': model, 'message': {'role': 'assistant', 'content': t}, 'done': False}) + '\n'
                  for t in reply_tokens(text)]
        chunks.append(json.dumps({'model': model, 'message': {'role': 'assistant', 'content': ''}, 'done': True,
                                  'prompt_eval_count': len(text.split()), 'eval_count': len(chunks)}) + '\n')
        self._send(200, 'application/x-ndjson', chunks)

    def _echo(self, url, raw):
        echo = {'method': self.command, 'path': url.path, 'query': url.query,
                'headers': {k: v for k, v in self.headers.items()}, 'body': raw.decode('utf-8', 'replace')}
        data = json.dumps(echo).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.send_header('X-Stand-In', 'echo')
        self.end_headers()
        self.wfile.write(data)

    def _handle(self):
        url = urlsplit(self.path)
        raw = self._body()
        if self.command == 'POST' and url.path.startswith('/v1beta/models/') and url.path.endswith(':streamGenerateContent'):
            self._gemini(url, json.loads(raw or b'{}'))
        elif self.command == 'POST' and url.path == '/api/chat':
            self._ollama(json.loads(raw or b'{}'))
        else:
            self._echo(url, raw)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = _handle


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    server.key = sys.argv[2] if len(sys.argv) > 2 else None
    print('LLM stand-in listening on 127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()
