"""Builds the league world resources from res/world.txt.

Run from /work/main:  python3 res/world.py

Writes, under src/main/resources/:
  leagueandteamdata.bin  leagues and clubs, read by Game.loadTeamData
  pd0.bin, pd1.bin, ...  player records in chunks, read by Game.loadChunk / Game.decodePlayer
  country.bin            country names, read by Game.loadCountryData

world.txt documents its own format and the reasons behind the data; this script only parses,
checks and packs it. The output is the same on every run (no randomness).
"""

import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
SOURCE = os.path.join(HERE, "world.txt")
OUT_DIR = os.path.join(HERE, "..", "src", "main", "resources")

# Player records per pdN.bin chunk (bytes 2-3 of every chunk header).
CHUNK_SIZE = 200

# Fixed sizes the code relies on.
SQUAD_SIZE = 17          # loadTeamData always copies 17 ids and sets club byte +10 to 17
MAX_CLUBS = 24           # teamData rows are 18 + 24*61 = 1482 bytes
MIN_CUP_CLUBS = 16       # drawCupRound takes 16 clubs from each of the two leagues
MATCH_DATES = 46         # misc.bin holds 46 league dates; a league plays 2n-2 rounds
COUNTRY_TABLE = 603      # loadCountryData copies 603 bytes after byte 0
POOL_LINK_LIMIT_PER_GROUP = 72   # the free pool (freePlayers) has groups*24*3 rows


def fail(line_no, message):
    sys.exit("world.txt:%s: %s" % (line_no, message))


def parse_key_values(words, line_no):
    """Turns ["kit=1/2", "gate=30"] into {"kit": "1/2", "gate": "30"}."""
    values = {}
    for word in words:
        if "=" not in word:
            fail(line_no, "expected key=value, got %r" % word)
        key, value = word.split("=", 1)
        values[key] = value
    return values


def to_int(text, line_no, low, high, what):
    try:
        value = int(text)
    except ValueError:
        fail(line_no, "%s is not a number: %r" % (what, text))
    if value < low or value > high:
        fail(line_no, "%s %d is outside %d..%d" % (what, value, low, high))
    return value


def read_world(path):
    """Reads world.txt into plain dicts and lists."""
    world = {"positions": {}, "formations": {}, "countries": [], "leagues": [], "players": []}
    league = None
    club = None
    with open(path) as source:
        for line_no, raw in enumerate(source, 1):
            line = raw.split("#", 1)[0].strip()
            if not line:
                continue
            words = line.split()
            kind = words[0]

            if kind == "POSITION":
                abbr = words[1]
                code = to_int(words[2], line_no, 0, 10, "position code")
                group = to_int(words[3], line_no, 0, 3, "position group")
                world["positions"][abbr] = (code, group)

            elif kind == "FORMATION":
                index = to_int(words[1], line_no, 0, 11, "formation index")
                shape = [to_int(w, line_no, 1, 6, "row size") for w in words[2:5]]
                if sum(shape) != 10:
                    fail(line_no, "a formation must place 10 outfield players")
                world["formations"][index] = shape

            elif kind == "COUNTRY":
                world["countries"].append((words[1], " ".join(words[2:])))

            elif kind == "LEAGUE":
                values = parse_key_values(words[1:3], line_no)
                name = " ".join(words[3:])
                if not 1 <= len(name) <= 16:
                    fail(line_no, "league name must have 1..16 characters")
                league = {
                    "name": name,
                    "pair": to_int(values["pair"], line_no, 0, 7, "pair"),
                    "tier": to_int(values["tier"], line_no, 0, 15, "tier"),
                    "clubs": [],
                    "line": line_no,
                }
                world["leagues"].append(league)
                club = None

            elif kind == "CLUB":
                if league is None:
                    fail(line_no, "CLUB before any LEAGUE")
                name = words[1]
                if not 1 <= len(name) <= 8:
                    fail(line_no, "club name must have 1..8 characters")
                values = parse_key_values(words[2:], line_no)
                kit = values["kit"].split("/")
                roles = values["roles"].split("/")
                if len(kit) != 2 or len(roles) != 4:
                    fail(line_no, "kit needs 2 colours and roles needs 4 indexes")
                club = {
                    "name": name,
                    "kit": [to_int(k, line_no, 0, 12, "kit colour") for k in kit],
                    "gate": to_int(values["gate"], line_no, 1, 127, "gate"),
                    "formation": to_int(values["formation"], line_no, 0, 11, "formation"),
                    "rating": to_int(values["rating"], line_no, 1, 100, "rating"),
                    "roles": [to_int(r, line_no, 0, SQUAD_SIZE - 1, "role index") for r in roles],
                    "squad": [],     # player ids, squad order
                    "free": [],      # player ids of the FREE lines under this club
                    "line": line_no,
                }
                league["clubs"].append(club)

            elif kind in ("P", "FREE"):
                if club is None:
                    fail(line_no, "player before any CLUB")
                if len(words) != 13:
                    fail(line_no, "a player line has 13 fields")
                name = words[1].replace("_", " ")
                abbr = words[2]
                if abbr not in world["positions"]:
                    fail(line_no, "unknown position %r" % abbr)
                attributes = [to_int(w, line_no, 5, 20, "attribute") for w in words[3:10]]
                country_keys = [key for key, _ in world["countries"]]
                if words[10] not in country_keys:
                    fail(line_no, "unknown country %r" % words[10])
                player = {
                    "id": len(world["players"]),
                    "name": name,
                    "position": abbr,
                    "attributes": attributes,
                    "country": country_keys.index(words[10]),
                    "age": to_int(words[11], line_no, 15, 45, "age"),
                    "value": to_int(words[12], line_no, 0, 127, "value"),
                    "line": line_no,
                }
                stored, dot = stored_name(name, line_no)
                player["stored"] = stored
                player["dot"] = dot
                world["players"].append(player)
                if kind == "P":
                    club["squad"].append(player["id"])
                else:
                    club["free"].append(player["id"])

            else:
                fail(line_no, "unknown line kind %r" % kind)
    return world


def stored_name(name, line_no):
    """The letters kept in the record and the dot flag: "T.Harlow" -> ("THarlow", True)."""
    dot = len(name) >= 2 and name[1] == "."
    stored = name[0] + name[2:] if dot else name
    shown = len(stored) + (1 if dot else 0)
    if not 1 <= shown <= 16 or len(stored) > 31:
        fail(line_no, "player name must show 1..16 characters")
    if any(ord(c) > 126 or ord(c) < 32 for c in stored):
        fail(line_no, "player names are plain ASCII")
    return stored, dot


def check_world(world):
    """The rules world.txt explains; any break stops the build."""
    positions = world["positions"]
    leagues = world["leagues"]
    if len(leagues) < 2:
        fail("-", "need at least one league and the pool group")
    playable = leagues[:-1]      # the last group is the pool of friendly opponents
    pool = leagues[-1]

    if len(playable) % 2 != 0:
        fail(pool["line"], "the season-end swap pairs groups (0,1), (2,3)...: "
                           "the number of leagues before the pool must be even")
    for j in range(0, len(playable), 2):
        top, second = playable[j], playable[j + 1]
        if top["pair"] != second["pair"] or top["tier"] != 0 or second["tier"] == 0:
            fail(top["line"], "leagues %d and %d must be a tier-0 league followed by its "
                              "lower tier with the same pair" % (j, j + 1))
    for league in playable:
        partners = [other for other in playable
                    if other is not league and other["pair"] == league["pair"]]
        if not partners:
            fail(league["line"], "league has no cup partner (same pair)")
        n = len(league["clubs"])
        if n < MIN_CUP_CLUBS or n > MAX_CLUBS or n % 2 != 0:
            fail(league["line"], "a league needs an even number of clubs, %d..%d"
                                 % (MIN_CUP_CLUBS, MAX_CLUBS))
        if 2 * n - 2 > MATCH_DATES:
            fail(league["line"], "2n-2 rounds must fit the %d match dates" % MATCH_DATES)
    for league in playable:
        if league["pair"] == pool["pair"]:
            fail(pool["line"], "the pool group must not share a pair with a league")
    if not 1 <= len(pool["clubs"]) <= MAX_CLUBS:
        fail(pool["line"], "the pool group needs 1..%d clubs" % MAX_CLUBS)

    # Transfer offers need a club rated within 4 of the best league club.
    ratings = sorted((c["rating"] for lg in playable for c in lg["clubs"]), reverse=True)
    if ratings[0] - ratings[1] > 4:
        fail("-", "the two best league clubs must be rated within 4 of each other")

    players = world["players"]
    free_total = 0
    for league in leagues:
        for club in league["clubs"]:
            if len(club["squad"]) != SQUAD_SIZE:
                fail(club["line"], "club %s has %d squad players, needs %d"
                                   % (club["name"], len(club["squad"]), SQUAD_SIZE))
            free_total += len(club["free"])
            # The starters must follow the formation: GK, defence, midfield, attack.
            if club["formation"] not in world["formations"]:
                fail(club["line"], "formation %d has no FORMATION line" % club["formation"])
            shape = world["formations"][club["formation"]]
            wanted = [0] + [1] * shape[0] + [2] * shape[1] + [3] * shape[2]
            groups = [positions[players[i]["position"]][1] for i in club["squad"][:11]]
            if groups != wanted:
                fail(club["line"], "starters of %s do not follow formation %d"
                                   % (club["name"], club["formation"]))
            if positions[players[club["squad"][11]]["position"]][1] != 0:
                fail(club["line"], "the first bench player (index 11) should be a goalkeeper")
    if free_total > POOL_LINK_LIMIT_PER_GROUP * len(leagues):
        fail("-", "too many FREE players for the pool")

    # country.bin: [len][chars] per country, at most 603 bytes
    size = sum(1 + len(name) for _, name in world["countries"])
    if size > COUNTRY_TABLE:
        fail("-", "country names take %d bytes, at most %d" % (size, COUNTRY_TABLE))
    for _, name in world["countries"]:
        if not 1 <= len(name) <= 127:
            fail("-", "country name length must be 1..127")


def league_bytes(world):
    """leagueandteamdata.bin, in the order Game.loadTeamData reads it."""
    positions = world["positions"]
    out = bytearray()
    out.append(len(world["leagues"]))               # byte 0: number of groups
    for league in world["leagues"]:
        name = league["name"].encode("ascii")
        out.append(len(name))                       # name length, then the name -> [0..15]
        out += name
        out.append(len(league["clubs"]))            # [16] club count
        out.append((league["pair"] << 4) | league["tier"])   # [17] flags
        for club in league["clubs"]:
            name = club["name"].encode("ascii")
            out.append(128 + len(name))             # > 128: a one-part name of len bytes
            out += name                             # -> club bytes +0..+7
            out.append((club["kit"][1] << 4) | club["kit"][0])   # +8 kit nibbles
            out.append(club["gate"])                # +9 attendance in thousands
            # (+10 is set to 17 by the loader)
            out.append(club["formation"])           # +11
            out.append(club["rating"])              # +12
            ids = club["squad"] + club["free"]
            out.append(len(ids))                    # link count: 17 squad ids + extra links
            for player_id in ids:                   # big-endian ids; squad -> +13..+46,
                out.append(player_id >> 8)          # extras -> free-player pool
                out.append(player_id & 0xFF)
            for role in club["roles"]:              # squad indexes -> ids at +53..+60
                out.append(role)
    return bytes(out)


def player_record(world, player):
    """One record: header, stored name, 4 nibble bytes (fields 16..23), fields 24..26."""
    code = world["positions"][player["position"]][0]
    a = [value - 5 for value in player["attributes"]]   # fields 16..22, stored as value-5
    name = player["stored"].encode("ascii")
    header = len(name) | (0x20 if player["dot"] else 0)
    record = bytearray([header])
    record += name
    record.append((a[1] << 4) | a[0])               # low nibble field 16, high field 17
    record.append((a[3] << 4) | a[2])               # 18, 19
    record.append((a[5] << 4) | a[4])               # 20, 21
    record.append((code << 4) | a[6])               # 22, and field 23 = the position code
    record.append(player["country"])                # 24
    record.append(player["age"])                    # 25
    record.append(player["value"])                  # 26
    return bytes(record)


def chunk_files(world):
    """pdN.bin contents: each starts with the total player count and CHUNK_SIZE (big-endian)."""
    players = world["players"]
    total = len(players)
    chunks = []
    for start in range(0, total, CHUNK_SIZE):
        data = bytearray([total >> 8, total & 0xFF, CHUNK_SIZE >> 8, CHUNK_SIZE & 0xFF])
        for player in players[start:start + CHUNK_SIZE]:
            data += player_record(world, player)
        chunks.append(bytes(data))
    return chunks


def country_bytes(world):
    """country.bin: byte 0 = number of countries (skipped by the loader), then [len][chars]
    per country, zero-padded to the 603 bytes loadCountryData copies."""
    out = bytearray([len(world["countries"])])
    for _, name in world["countries"]:
        encoded = name.encode("ascii")
        out.append(len(encoded))
        out += encoded
    out += bytes(1 + COUNTRY_TABLE - len(out))
    return bytes(out)


def write(name, data):
    with open(os.path.join(OUT_DIR, name), "wb") as target:
        target.write(data)


def main():
    world = read_world(SOURCE)
    check_world(world)
    write("leagueandteamdata.bin", league_bytes(world))
    chunks = chunk_files(world)
    for index, data in enumerate(chunks):
        write("pd%d.bin" % index, data)
    # Remove chunk files left over from a larger world.
    index = len(chunks)
    while os.path.exists(os.path.join(OUT_DIR, "pd%d.bin" % index)):
        os.remove(os.path.join(OUT_DIR, "pd%d.bin" % index))
        index += 1
    write("country.bin", country_bytes(world))
    clubs = sum(len(league["clubs"]) for league in world["leagues"])
    print("world: %d groups, %d clubs, %d players in %d chunks, %d countries"
          % (len(world["leagues"]), clubs, len(world["players"]), len(chunks),
             len(world["countries"])))


if __name__ == "__main__":
    main()
