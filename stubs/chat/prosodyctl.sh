#!/bin/sh
# prosodyctl on the chat server of start.sh (the same config and CHAT_DIR), e.g.
#   prosodyctl.sh register <user> chat.service.example <password>   (creates or resets the account)
#   prosodyctl.sh deluser <user>@chat.service.example
HERE=$(cd "$(dirname "$0")" && pwd)
export CHAT_DIR="${CHAT_DIR:-${TMPDIR:-/tmp}/wizzluck-chat}"
mkdir -p "$CHAT_DIR/data"
exec prosodyctl --config "$HERE/prosody.cfg.lua" "$@"
