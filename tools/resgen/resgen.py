#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources from the plain-text tables in tables/.

Run from anywhere: python3 tools/resgen/resgen.py   (standard library only)

Formats (those of the loaders in src/main/java):
- pack (sprite.pack.Resource): u8 type, u8 shift (always 0), u16 offset count M, M x s32 offsets
  (entry starts relative to the data area, the last one is the total length), then the data.
  Type 0 = image pack (ImageCache), type 3 = data pack (BaseResource.openStream).
- line table (app.ui.TextLines): u16 line count, one u16 length per line in UTF-16 units,
  s32 byte length, then the UTF-8 text of all lines with no separators.
- sound entry (app.ui.MediaPlayer): one format byte (1 = MIDI) followed by the media file.
- images: indexed-colour PNG with PLTE and tRNS (the recolour code looks for PLTE).
"""

import math
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
TABLES = os.path.join(HERE, "tables")
OUT = os.path.normpath(os.path.join(HERE, "..", "..", "src", "main", "resources"))


# ---------------------------------------------------------------- containers

def pack(kind, entries):
    """A pack of the given type holding the byte strings in entries, shift 0."""
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    head = struct.pack(">BBH", kind, 0, len(offsets))
    head += b"".join(struct.pack(">i", o) for o in offsets)
    return head + b"".join(entries)


def line_table(lines):
    """A TextLines table of the given lines."""
    lengths = [len(line.encode("utf-16-be")) // 2 for line in lines]
    if sum(lengths) > 32767:
        raise ValueError("a line table holds at most 32767 characters")
    blob = "".join(lines).encode("utf-8")
    out = struct.pack(">H", len(lines)) + b"".join(struct.pack(">H", n) for n in lengths)
    return out + struct.pack(">i", len(blob)) + blob


# ---------------------------------------------------------------- table files

def read_rows(name):
    """The rows of a table file: every line but blank ones and '#' comments."""
    rows = []
    with open(os.path.join(TABLES, name), encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\r\n")
            if line and not line.startswith("#"):
                rows.append(line)
    return rows


def read_sections(name):
    """Rows grouped under "[N]" or "[word N]" header lines, as {N: [rows]}."""
    sections = {}
    current = None
    for row in read_rows(name):
        if row.startswith("[") and row.endswith("]"):
            current = int(row[1:-1].split()[-1])
            sections[current] = []
        else:
            sections[current].append(row)
    return sections


# ---------------------------------------------------------------- /txt

def trig_tables():
    """Slot 31: 91 sines (0..90 degrees) then 90 tangents (0..89 degrees), u16, scaled by 1024."""
    out = b"".join(struct.pack(">H", round(1024 * math.sin(math.radians(i)))) for i in range(91))
    out += b"".join(struct.pack(">H", round(1024 * math.tan(math.radians(i)))) for i in range(90))
    return out


def sprite_frames(count=900):
    """Slot 1 lines "bank|image|dx|dy" for frames 0..count-1, from the ranges in txt_frames.txt."""
    frames = ["-1|0|0|0"] * count
    for row in read_rows("txt_frames.txt"):
        first, last, rest = row.split("|", 2)
        for n in range(int(first), int(last) + 1):
            frames[n] = rest
    return frames


def txt_pack():
    waves = read_sections("txt_waves.txt")
    slots = [None] * 33
    slots[0] = struct.pack(">H", 0)                       # font data: 0 glyphs = the phone's font
    slots[1] = line_table(sprite_frames())                # sprite frames: bank|image|dx|dy
    slots[2] = line_table(read_rows("txt_units.txt"))     # unit types
    for stage in range(1, 26):                            # stage n -> slot n + 2
        slots[stage + 2] = line_table(waves[stage])
    slots[28] = line_table(read_rows("txt_texts.txt"))
    slots[29] = line_table(read_rows("txt_maps.txt"))
    slots[30] = line_table([])
    slots[31] = trig_tables()
    slots[32] = line_table([])
    return pack(3, slots)


# ---------------------------------------------------------------- /raw, /dlg

def raw_pack():
    names = ["raw_about.txt", "raw_achievements.txt", "raw_help.txt", "raw_stages.txt",
             "raw_missions.txt", "raw_places.txt", "raw_scenes.txt", "raw_rewards.txt"]
    return pack(3, [line_table(read_rows(n)) for n in names])


def dlg_pack():
    dialogs = read_sections("dlg.txt")
    return pack(3, [line_table(dialogs[i]) for i in range(max(dialogs) + 1)])


# ---------------------------------------------------------------- /tsnd

def silent_midi(ticks=48):
    """A standard MIDI file (format 0, 96 ticks per quarter note) whose one track only waits
    `ticks` ticks (a quarter of a second at the default tempo) and ends: a short silent clip."""
    track = bytes([ticks, 0xFF, 0x2F, 0x00])
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def tsnd_pack(count=23):
    """23 sounds, each format byte 1 (MIDI, "audio/midi") and a silent MIDI file. MIDI rather than
    WAV: the emulator creates a MIDI player even on a machine without a sound device."""
    return pack(3, [b"\x01" + silent_midi() for _ in range(count)])


# ---------------------------------------------------------------- images

def png_chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def png(width, height, style, colour):
    """An 8-bit indexed PNG: palette 0 = transparent black, 1 = the colour (opaque)."""
    rgb = bytes.fromhex(colour)
    rows = []
    for y in range(height):
        if style == "solid":
            row = b"\x01" * width
        elif style == "box" and (y == 0 or y == height - 1):
            row = b"\x01" * width
        elif style == "box":
            row = b"\x01" + b"\x00" * (width - 2) + b"\x01"
        else:
            row = b"\x00" * width
        rows.append(b"\x00" + row)
    return (b"\x89PNG\r\n\x1a\n"
            + png_chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0))
            + png_chunk(b"PLTE", b"\x00\x00\x00" + rgb)
            + png_chunk(b"tRNS", b"\x00")
            + png_chunk(b"IDAT", zlib.compress(b"".join(rows), 9))
            + png_chunk(b"IEND", b""))


def images():
    """{path: bytes} for every image file and image pack in images.txt."""
    files = {}
    packs = {}
    order = []
    for row in read_rows("images.txt"):
        path, count, width, height, style, colour = row.split("|")
        image = png(int(width), int(height), style, colour)
        if int(count) == 0:
            files[path] = image
        else:
            if path not in packs:
                packs[path] = []
                order.append(path)
            packs[path] += [image] * int(count)
    for path in order:
        files[path] = pack(0, packs[path])
    return files


# ---------------------------------------------------------------- main

def main():
    files = {"txt": txt_pack(), "raw": raw_pack(), "dlg": dlg_pack(), "tsnd": tsnd_pack()}
    files.update(images())
    for path, data in sorted(files.items()):
        target = os.path.join(OUT, path)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(data)
    print("wrote %d files to %s" % (len(files), OUT))


if __name__ == "__main__":
    main()
