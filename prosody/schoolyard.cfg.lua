-- The chat server of the app: Prosody from Debian (the real XMPP server), set up for this machine.
-- Plain sign-in without TLS on localhost:5222; VirtualHost is the chat host setting
-- (schoolyard.chat.host). The setup registers one account per seed user: <tel>_<type> / password.
pidfile = "/run/prosody/prosody.pid"
data_path = "/var/lib/prosody"
log = { info = "/var/log/prosody/prosody.log"; error = "/var/log/prosody/prosody.err" }

-- "register" with allow_registration off: signed-in users may change their password (XEP-0077, as the
-- school's server stand-in does on a password change); nobody can create an account.
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix"; "register" }
allow_registration = false
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { 5222 }
s2s_ports = { }

VirtualHost "localhost"
