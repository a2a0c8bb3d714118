#!/usr/bin/env bash
# Installs what a new machine lacks (Debian's aapt, android-framework-res and prosody), starts the
# chat server (Prosody) with prosody/schoolyard.cfg.lua and registers a chat account
# <tel>_<type> for every account of the server stand-in's seed data, as the school's server
# would provision them. Run as root.
set -e
cd "$(dirname "$0")/.."
need=""
for p in aapt android-framework-res prosody; do
	dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
cfg=/etc/prosody/schoolyard.cfg.lua
install -m 644 prosody/schoolyard.cfg.lua "$cfg"
mkdir -p /run/prosody /var/log/prosody /var/lib/prosody
chown prosody:prosody /run/prosody /var/log/prosody /var/lib/prosody
# messages a test left for a user who was offline would reach the next run: drop them
rm -f /var/lib/prosody/localhost/offline/*
prosodyctl --config "$cfg" status >/dev/null 2>&1 || prosodyctl --config "$cfg" start >/dev/null 2>&1
for i in $(seq 1 30); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
	sleep 1
done
python3 -c '
import json
for a in json.load(open("stubs/server/resources/seed.json"))["accounts"]:
    print(a["tel"] + "_" + a["type"], a["pwd"])' | while read -r user pwd; do
	prosodyctl --config "$cfg" register "$user" localhost "$pwd"
done
