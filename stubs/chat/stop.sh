#!/bin/sh
# Stops the chat server started by start.sh (the same CHAT_DIR), if it runs.
HERE=$(cd "$(dirname "$0")" && pwd)
CHAT_DIR="${CHAT_DIR:-${TMPDIR:-/tmp}/wizzluck-chat}"
PID=$(cat "$CHAT_DIR/prosody.pid" 2>/dev/null) || exit 0
kill "$PID" 2>/dev/null || exit 0
while kill -0 "$PID" 2>/dev/null; do sleep 0.1; done
