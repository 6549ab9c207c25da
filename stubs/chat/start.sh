#!/bin/bash
# Starts the chat server (Debian's prosody, see prosody.cfg.lua) in the background, unless it runs
# already, and waits until it listens on 127.0.0.1:5223. CHAT_DIR (default: $TMPDIR/wizzluck-chat,
# shared by every checkout on the machine, so accounts made by any of them reach the one running
# server) holds its data, pid, log, and the certificate and key of the server stand-in
# (stubs/server/server.p12, which names chat.service.example), written here on each start: the app
# checks the chat server's certificate against stubs/server/truststore.p12 and its host name.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export CHAT_DIR="${CHAT_DIR:-${TMPDIR:-/tmp}/wizzluck-chat}"
mkdir -p "$CHAT_DIR/data"
CHAT_DIR=$(cd "$CHAT_DIR" && pwd)
openssl pkcs12 -in "$HERE/../server/server.p12" -passin pass:wizzstub -nokeys -out "$CHAT_DIR/chat.service.example.crt"
openssl pkcs12 -in "$HERE/../server/server.p12" -passin pass:wizzstub -nocerts -nodes -out "$CHAT_DIR/chat.service.example.key"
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
