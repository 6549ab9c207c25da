#!/bin/bash
# Starts the chat server (Debian's prosody, see prosody.cfg.lua) in the background, unless it runs
# already, and waits until it listens on 127.0.0.1:5223. CHAT_DIR (default: $TMPDIR/wizzluck-chat,
# shared by every checkout on the machine, so accounts made by any of them reach the one running
# server) holds its data, pid, log and a self-signed certificate made here on first start.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export CHAT_DIR="${CHAT_DIR:-${TMPDIR:-/tmp}/wizzluck-chat}"
mkdir -p "$CHAT_DIR/data"
CHAT_DIR=$(cd "$CHAT_DIR" && pwd)
if [ ! -f "$CHAT_DIR/chat.service.example.key" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=chat.service.example" \
    -addext "subjectAltName=DNS:chat.service.example" \
    -keyout "$CHAT_DIR/chat.service.example.key" -out "$CHAT_DIR/chat.service.example.crt" 2>/dev/null
fi
listening() { (exec 3<>/dev/tcp/127.0.0.1/5223) 2>/dev/null; }
if ! listening; then
  prosody --config "$HERE/prosody.cfg.lua" -D
fi
i=0
until listening; do
  i=$((i + 1))
  if [ $i -gt 100 ]; then echo "prosody did not start; see $CHAT_DIR/prosody.err" >&2; exit 1; fi
  sleep 0.1
done
