-- Chat server stand-in: Debian's prosody set up for this machine (started by stubs/start).
-- Plain-text logins on 127.0.0.1:5222 for domain "localhost"; data, pid file and log under data/.
-- Accounts are made by the web service stand-in: prosodyctl --config <this file> register <node> localhost <password>
local here = debug.getinfo(1, "S").source:match("^@?(.*)/[^/]*$") or "."
data_path = here .. "/data"
pidfile = here .. "/data/prosody.pid"
log = { info = here .. "/data/prosody.log" }
run_as_root = true
certificates = here .. "/data"

modules_enabled = { "roster", "saslauth", "disco", "private", "vcard", "ping", "posix", "offline" }
modules_disabled = { "s2s" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"
