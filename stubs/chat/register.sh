#!/bin/sh
# Creates (or resets the password of) the chat account <user>@chat.service.example.
# Usage: register.sh <user> <password>; the same CHAT_DIR as start.sh.
HERE=$(cd "$(dirname "$0")" && pwd)
export CHAT_DIR="${CHAT_DIR:-$HERE/../../target/chat}"
mkdir -p "$CHAT_DIR/data"
exec prosodyctl --config "$HERE/prosody.cfg.lua" register "$1" chat.service.example "$2"
