-- Prosody 0.12 configuration of the app's chat server (XMPP, domain chat.service.example), reached
-- the way data.ChatXmppSmack connects: TLS from the first byte on port 5223, PLAIN login.
-- Run by start.sh, prosodyctl.sh and stop.sh, which export CHAT_DIR (data, pid, log, cert, key).

local dir = ENV_CHAT_DIR or error("CHAT_DIR is not set; use stubs/chat/start.sh")

run_as_root = true
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
plugin_paths = { CFG_CONFIGDIR }

interfaces = { "127.0.0.1" }
c2s_ports = {}
c2s_direct_tls_ports = { 5223 }
c2s_stanza_size_limit = 10 * 1024 * 1024
certificates = dir
ssl = { certificate = dir .. "/chat.service.example.crt"; key = dir .. "/chat.service.example.key" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix" }
modules_disabled = { "s2s" }
allow_registration = false
storage = "internal"
authentication = "hashed_strip_domain"

VirtualHost "chat.service.example"
