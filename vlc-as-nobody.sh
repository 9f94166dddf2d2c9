#!/bin/sh
# VLC refuses to run as root: a run as root (CI) points the VLC3 exe setting at this script, which
# starts VLC as nobody with a home of its own. exec keeps VLC's PID, so stopping the process stops
# VLC.
home=/tmp/vlc-nobody-home
mkdir -p "$home" && chmod 777 "$home"
exec setpriv --reuid=65534 --regid=65534 --clear-groups env HOME="$home" /usr/bin/vlc "$@"
