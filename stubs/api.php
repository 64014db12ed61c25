<?php
/*
 * Stand-in for the website API and the update server, for PHP's built-in server (stubs/run.sh).
 * It answers every action of data/remote/WebsiteApiService.kt from the titles in catalog.json:
 * catalog filters, sorts and pages them, search matches titles, detail and season look them up,
 * home and app_home build their rows from them. Accounts, tokens and shared watchlist entries
 * live in a JSON state file under a temporary directory (STUB_STATE). Under /update/ it serves an
 * update manifest and the APK it describes, and under /update/current/ one with nothing newer
 * (reached over TLS through run.sh's socat).
 * Every reply carries ok, api_version 2 and error on failure; null values are left out.
 */

const API_VERSION = 2;
const PAGE_SIZE = 8;
const GUEST_DAYS = 10;
const DAY_MS = 86400000;

header('Connection: close');
$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (str_starts_with($path, '/update/')) {
    serve_update(substr($path, strlen('/update/')));
    exit;
}

header('Content-Type: application/json');
header('Cache-Control: no-store');
$catalog = load_catalog();
$action = $_GET['action'] ?? '';
$body = json_decode(file_get_contents('php://input') ?: '{}', true) ?: [];

try {
    $reply = match ($action) {
        'ping' => ['service' => 'stub', 'mysql_connected' => true, 'tmdb_configured' => true],
        'home' => home($catalog),
        'app_home' => app_home($catalog, $_GET['trending_window'] ?? 'day'),
        'catalog' => catalog($catalog, $_GET),
        'tmdb_search' => search($catalog, $_GET),
        'detail' => detail($catalog, (int)($_GET['id'] ?? 0), $_GET['type'] ?? 'movie'),
        'season' => season($catalog, (int)($_GET['id'] ?? 0), (int)($_GET['season'] ?? 1)),
        'genres' => ['genres' => genre_list($catalog, $_GET['type'] ?? 'movie')],
        'user_register' => with_state(fn(&$s) => register($s, $body)),
        'user_login' => with_state(fn(&$s) => login($s, $body)),
        'guest_session' => with_state(fn(&$s) => guest_session($s, $body)),
        'user_session' => with_state(fn(&$s) => user_session($s, $body)),
        'share_watchlist' => with_state(fn(&$s) => share($s, $body)),
        'shared_watchlist' => with_state(fn(&$s) => shared_list($s, $_GET['token'] ?? '')),
        'dismiss_shared_watchlist' => with_state(fn(&$s) => dismiss($s, $body)),
        default => throw new ApiError("Unknown action: $action"),
    };
    reply(['ok' => true] + $reply);
} catch (ApiError $e) {
    reply(['ok' => false, 'error' => $e->getMessage()] + $e->extra);
}

// A failed request still answers 200, as the app reads ok and error from the body.
class ApiError extends Exception {
    public function __construct(string $message, public array $extra = []) {
        parent::__construct($message);
    }
}

function reply(array $data): void {
    echo json_encode(drop_nulls(['api_version' => API_VERSION] + $data), JSON_UNESCAPED_SLASHES);
}

// Leaves out every null value; an empty map (episodes_by_season) stays an object.
function drop_nulls($value) {
    if ($value instanceof stdClass) return (object)drop_nulls((array)$value);
    if (!is_array($value)) return $value;
    $out = [];
    foreach ($value as $k => $v) if ($v !== null) $out[$k] = drop_nulls($v);
    return $out;
}

// ── Catalog ────────────────────────────────────────────────────────────────

function load_catalog(): array {
    $data = json_decode(file_get_contents(__DIR__ . '/catalog.json'), true);
    foreach ($data['titles'] as &$t) {
        if (isset($t['release_in_days'])) $t['release_date'] = date('Y-m-d', strtotime("{$t['release_in_days']} days"));
        $names = $data['genres'][$t['media_type']];
        $t['genres'] = array_values(array_filter(array_map(fn($id) => $names[(string)$id] ?? null, $t['genre_ids'])));
    }
    return $data;
}

function today(): string { return date('Y-m-d'); }

function card(array $t): array {
    return [
        'id' => $t['id'], 'media_type' => $t['media_type'], 'title' => $t['title'],
        'original_title' => $t['title'], 'overview' => $t['overview'],
        'release_date' => $t['release_date'], 'release_year' => (int)substr($t['release_date'], 0, 4),
        'runtime' => $t['runtime'] ?? null, 'vote_average' => $t['vote_average'],
        'vote_count' => $t['vote_count'], 'popularity' => $t['popularity'],
        'original_language' => $t['original_language'], 'origin_country' => $t['origin_country'],
        'poster_path' => "/poster{$t['id']}.jpg", 'backdrop_path' => "/backdrop{$t['id']}.jpg",
        'trailer_key' => $t['trailer_key'] ?? null, 'genres' => $t['genres'],
        'genre_ids' => $t['genre_ids'], 'source' => 'catalog',
    ];
}

function released(array $t): bool { return $t['release_date'] <= today(); }

function sort_titles(array $titles, string $sort): array {
    $key = match ($sort) {
        'rating' => fn($a, $b) => $b['vote_average'] <=> $a['vote_average'],
        'latest' => fn($a, $b) => strcmp($b['release_date'], $a['release_date']),
        'votes' => fn($a, $b) => $b['vote_count'] <=> $a['vote_count'],
        'upcoming' => fn($a, $b) => strcmp($a['release_date'], $b['release_date']),
        default => fn($a, $b) => $b['popularity'] <=> $a['popularity'],
    };
    usort($titles, fn($a, $b) => $key($a, $b) ?: $a['id'] <=> $b['id']);
    return $titles;
}

function page_of(array $titles, int $page): array {
    $page = max(1, $page);
    return [
        'items' => array_map('card', array_slice($titles, ($page - 1) * PAGE_SIZE, PAGE_SIZE)),
        'total' => count($titles), 'page' => $page,
        'total_pages' => max(1, (int)ceil(count($titles) / PAGE_SIZE)),
    ];
}

function has_provider(array $t, ?int $providerId): bool {
    foreach ($t['providers'] as $p) if ($providerId === null || $p['id'] === $providerId) return true;
    return false;
}

// The filters of action=catalog; unknown parameters are ignored, as the real API does.
function filter_titles(array $catalog, array $q): array {
    $type = $q['type'] ?? 'all';
    $category = $q['category'] ?? null;
    $out = [];
    foreach ($catalog['titles'] as $t) {
        $date = $t['release_date'];
        if (in_array($type, ['movie', 'tv']) && $t['media_type'] !== $type) continue;
        if ($type === 'awards' && $t['vote_average'] < 8.0) continue;
        if ($category === 'upcoming' && released($t)) continue;
        if (in_array($category, ['popular', 'top_rated']) && !released($t)) continue;
        if ($category === 'now_playing' && ($date > today() || $date < date('Y-m-d', strtotime('-45 days')))) continue;
        if (isset($q['genre_id']) && !in_array((int)$q['genre_id'], $t['genre_ids'])) continue;
        if (isset($q['genre']) && !in_array(strtolower($q['genre']), array_map('strtolower', $t['genres']))
            && !in_array((int)$q['genre'], $t['genre_ids'])) continue;
        if (isset($q['country']) && !in_array(strtoupper($q['country']), $t['origin_country'])) continue;
        if (isset($q['language']) && !in_array($t['original_language'], explode('|', $q['language']))) continue;
        if (isset($q['year']) && (int)substr($date, 0, 4) !== (int)$q['year']) continue;
        if (isset($q['date_gte']) && $date < $q['date_gte']) continue;
        if (isset($q['date_lte']) && $date > $q['date_lte']) continue;
        if (isset($q['min_rating']) && $t['vote_average'] < (float)$q['min_rating']) continue;
        if (isset($q['min_votes']) && $t['vote_count'] < (int)$q['min_votes']) continue;
        if (isset($q['ott']) && !has_provider($t, (int)$q['ott'])) continue;
        if (!empty($q['ott_only']) && !has_provider($t, null)) continue;
        if (isset($q['q']) && $q['q'] !== '' && stripos($t['title'], trim($q['q'])) === false) continue;
        $out[] = $t;
    }
    $defaultSort = match ($category) { 'top_rated' => 'rating', 'upcoming' => 'upcoming', 'now_playing' => 'latest', default => 'popularity' };
    return sort_titles($out, $q['sort'] ?? $defaultSort);
}

function catalog(array $catalog, array $q): array {
    return ['source' => 'catalog'] + page_of(filter_titles($catalog, $q), (int)($q['page'] ?? 1));
}

function search(array $catalog, array $q): array {
    $query = trim($q['q'] ?? '');
    if ($query === '') throw new ApiError('Missing query');
    return ['source' => 'tmdb'] + page_of(filter_titles($catalog, ['q' => $query]), (int)($q['page'] ?? 1));
}

function find_title(array $catalog, int $id, string $type): array {
    foreach ($catalog['titles'] as $t) if ($t['id'] === $id && $t['media_type'] === $type) return $t;
    throw new ApiError("No $type with id $id");
}

function episodes(array $t, int $season): array {
    $count = $t['seasons'][$season - 1] ?? 0;
    $episodes = [];
    for ($e = 1; $e <= $count; $e++) {
        $episodes[] = [
            'id' => $t['id'] * 1000 + $season * 100 + $e, 'name' => "Episode $e",
            'overview' => "Season $season, episode $e of {$t['title']}.",
            'episode_number' => $e, 'season_number' => $season,
            'air_date' => date('Y-m-d', strtotime("{$t['release_date']} +" . (($season - 1) * 365 + ($e - 1) * 7) . ' days')),
            'still_path' => "/still{$t['id']}_{$season}_{$e}.jpg", 'vote_average' => 7.5, 'vote_count' => 40,
            'runtime' => $e === 1 ? null : 45,
        ];
    }
    return $episodes;
}

function detail(array $catalog, int $id, string $type): array {
    $t = find_title($catalog, $id, $type);
    $item = card($t) + [
        'tagline' => $t['tagline'], 'status' => released($t) ? 'Released' : 'Upcoming',
        'spoken_languages' => [['english_name' => strtoupper($t['original_language']), 'iso_639_1' => $t['original_language'], 'name' => $t['original_language']]],
        'translations' => [['iso_639_1' => 'en', 'name' => 'English', 'english_name' => 'English']],
        'videos' => isset($t['trailer_key']) ? [['id' => $t['trailer_key'], 'key' => $t['trailer_key'], 'name' => 'Official Trailer', 'site' => 'YouTube', 'type' => 'Trailer', 'official' => true]] : [],
        'genre_items' => array_map(fn($id, $name) => ['id' => $id, 'name' => $name], $t['genre_ids'], $t['genres']),
        'watch_providers' => $t['providers'],
        'cast' => array_map(fn($c) => $c + ['profile_path' => "/person{$c['id']}.jpg"], $t['cast']),
        'crew' => [['id' => 800 + $t['id'], 'name' => 'Stub Director', 'job' => 'Director', 'department' => 'Directing']],
        'similar' => array_map('card', array_slice(array_values(array_filter($catalog['titles'], fn($o) =>
            $o['id'] !== $t['id'] && $o['media_type'] === $t['media_type'] && array_intersect($o['genre_ids'], $t['genre_ids']))), 0, 6)),
    ];
    if ($type === 'tv') {
        $item['number_of_seasons'] = count($t['seasons']);
        $item['number_of_episodes'] = array_sum($t['seasons']);
        $item['seasons'] = [];
        $bySeason = new stdClass();
        foreach ($t['seasons'] as $i => $count) {
            $n = $i + 1;
            $item['seasons'][] = ['id' => $t['id'] * 10 + $n, 'name' => "Season $n", 'overview' => "Season $n of {$t['title']}.",
                'poster_path' => "/season{$t['id']}_$n.jpg", 'season_number' => $n, 'episode_count' => $count,
                'air_date' => episodes($t, $n)[0]['air_date'] ?? null];
            if (released($t)) $bySeason->{(string)$n} = episodes($t, $n);
        }
        $item['episodes_by_season'] = $bySeason;
    }
    return ['item' => $item];
}

function season(array $catalog, int $id, int $season): array {
    $t = find_title($catalog, $id, 'tv');
    if (($t['season_api'] ?? true) === false) throw new ApiError("No season data for series $id");
    return ['id' => $id, 'season_number' => $season, 'source' => 'catalog', 'episodes' => episodes($t, $season)];
}

function genre_list(array $catalog, string $type): array {
    $names = $catalog['genres'][$type === 'tv' ? 'tv' : 'movie'];
    return array_map(fn($id, $name) => ['id' => (int)$id, 'name' => $name], array_keys($names), $names);
}

function cards(array $catalog, array $q, int $limit = 20): array {
    return array_map('card', array_slice(filter_titles($catalog, $q), 0, $limit));
}

function home(array $catalog): array {
    $rows = [
        'theaters' => ['Now in Theaters', ['type' => 'movie', 'category' => 'now_playing']],
        'trending' => ['Trending', ['category' => 'popular']],
        'movies' => ['Movies', ['type' => 'movie', 'category' => 'popular']],
        'tv' => ['Series', ['type' => 'tv', 'category' => 'popular']],
        'indian' => ['Indian', ['country' => 'IN', 'date_lte' => today()]],
        'anime' => ['Anime', ['genre_id' => 16]],
        'toprated' => ['Top Rated', ['category' => 'top_rated']],
        'action' => ['Action', ['genre_id' => 28, 'date_lte' => today()]],
    ];
    return [
        'hero' => cards($catalog, ['category' => 'popular'], 5),
        'rows' => array_map(fn($id, $row) => ['id' => $id, 'title' => $row[0], 'items' => cards($catalog, $row[1])], array_keys($rows), $rows),
    ];
}

function app_home(array $catalog, string $window): array {
    $trendSort = $window === 'week' ? 'votes' : 'popularity';
    $released = ['date_lte' => today()];
    $spot = fn(int ...$genres) => array_merge(...array_map(fn($g) => cards($catalog, $released + ['genre_id' => $g]), $genres));
    return [
        'sections' => [
            'trending_movies' => cards($catalog, $released + ['type' => 'movie', 'sort' => $trendSort]),
            'trending_tv' => cards($catalog, $released + ['type' => 'tv', 'sort' => $trendSort]),
            'india_movies' => cards($catalog, $released + ['type' => 'movie', 'country' => 'IN', 'sort' => 'latest']),
            'india_tv' => cards($catalog, $released + ['type' => 'tv', 'country' => 'IN', 'sort' => 'latest']),
            'netflix_movies' => cards($catalog, $released + ['type' => 'movie', 'ott' => 8]),
            'netflix_tv' => cards($catalog, $released + ['type' => 'tv', 'ott' => 8]),
            'prime_hits' => cards($catalog, $released + ['ott' => 119]),
            'popular_movies' => cards($catalog, ['type' => 'movie', 'category' => 'popular']),
            'top_rated_movies' => cards($catalog, ['type' => 'movie', 'category' => 'top_rated']),
            'now_playing_movies' => cards($catalog, ['type' => 'movie', 'category' => 'now_playing']),
            'upcoming_movies' => cards($catalog, ['type' => 'movie', 'category' => 'upcoming']),
            'upcoming_tv' => cards($catalog, ['type' => 'tv', 'category' => 'upcoming']),
            'action_spotlight' => $spot(28, 10759),
            'comedy_spotlight' => $spot(35),
            'crime_spotlight' => $spot(80),
            'scifi_spotlight' => $spot(878, 10765),
            'horror_spotlight' => $spot(27),
            'anime_spotlight' => $spot(16),
            'romance_spotlight' => $spot(10749),
            'documentary_spotlight' => $spot(99),
        ],
        'genres' => genre_list($catalog, 'movie'),
    ];
}

// ── Accounts and shared watchlists ─────────────────────────────────────────

// Runs $fn on the state file under an exclusive lock and writes the state back.
function with_state(callable $fn): array {
    $dir = getenv('STUB_STATE') ?: sys_get_temp_dir() . '/cinehub-stub';
    @mkdir($dir, 0700, true);
    $fh = fopen("$dir/state.json", 'c+');
    flock($fh, LOCK_EX);
    $state = json_decode(stream_get_contents($fh) ?: '', true) ?: ['users' => [], 'tokens' => [], 'shares' => [], 'next_share_id' => 1];
    try {
        return $fn($state);
    } finally {
        ftruncate($fh, 0);
        rewind($fh);
        fwrite($fh, json_encode($state));
        flock($fh, LOCK_UN);
        fclose($fh);
    }
}

function now_ms(): int { return (int)floor(microtime(true) * 1000); }

function new_public_id(array $state, string $prefix): string {
    do { $id = $prefix . '-' . strtoupper(bin2hex(random_bytes(3))); } while (isset($state['users'][$id]));
    return $id;
}

function guest_expired(array $user): bool {
    return $user['is_guest'] && ($user['expires_at_ms'] <= now_ms() || $user['last_active_ms'] + GUEST_DAYS * DAY_MS <= now_ms());
}

function public_user(array $user): array {
    $out = ['public_id' => $user['public_id'], 'display_name' => $user['display_name'], 'email' => $user['email'] ?? null,
        'is_guest' => $user['is_guest'], 'created_at' => date('Y-m-d H:i:s', intdiv($user['created_ms'], 1000)),
        'last_active_at' => date('Y-m-d H:i:s', intdiv($user['last_active_ms'], 1000))];
    if ($user['is_guest']) {
        $out['expires_at_ms'] = $user['expires_at_ms'];
        $out['expires_at'] = date('Y-m-d H:i:s', intdiv($user['expires_at_ms'], 1000));
        $out['days_remaining'] = max(0, min(GUEST_DAYS, (int)ceil(($user['expires_at_ms'] - now_ms()) / DAY_MS)));
    }
    return $out;
}

function issue_token(array &$state, string $publicId): string {
    $token = bin2hex(random_bytes(20));
    $state['tokens'][$token] = $publicId;
    return $token;
}

// The signed-in user of a token; an expired guest is refused with expired = true.
function &user_of(array &$state, ?string $token): array {
    $id = $state['tokens'][$token ?? ''] ?? null;
    if ($id === null || !isset($state['users'][$id])) throw new ApiError('Invalid or unknown session. Please sign in again.');
    $user = &$state['users'][$id];
    if (guest_expired($user)) {
        throw new ApiError("Your Guest Filmo ID ({$user['public_id']}) expired after 10 days of inactivity.", ['expired' => true]);
    }
    $user['last_active_ms'] = now_ms();
    return $user;
}

function register(array &$state, array $body): array {
    $name = trim($body['display_name'] ?? '');
    $email = strtolower(trim($body['email'] ?? ''));
    $password = $body['password'] ?? '';
    if ($name === '' || $email === '' || $password === '') throw new ApiError('Name, email and password are required.');
    if (!filter_var($email, FILTER_VALIDATE_EMAIL)) throw new ApiError('Enter a valid email address.');
    if (strlen($password) < 6) throw new ApiError('The password needs at least 6 characters.');
    foreach ($state['users'] as $u) if (($u['email'] ?? null) === $email) throw new ApiError('An account with this email already exists.');
    // A guest who registers keeps the public ID; anyone else gets a new one.
    $guestId = $state['tokens'][$body['guest_auth_token'] ?? ''] ?? null;
    $publicId = ($guestId !== null && $state['users'][$guestId]['is_guest']) ? $guestId : new_public_id($state, 'FLM');
    $state['users'][$publicId] = ['public_id' => $publicId, 'display_name' => $name, 'email' => $email,
        'password_hash' => password_hash($password, PASSWORD_DEFAULT), 'is_guest' => false,
        'created_ms' => $state['users'][$publicId]['created_ms'] ?? now_ms(), 'last_active_ms' => now_ms()];
    return ['user' => public_user($state['users'][$publicId]), 'auth_token' => issue_token($state, $publicId),
        'message' => 'Account created.'];
}

function login(array &$state, array $body): array {
    $identifier = trim($body['identifier'] ?? '');
    foreach ($state['users'] as $id => $u) {
        $match = strcasecmp($u['email'] ?? '', $identifier) === 0 || strcasecmp($u['public_id'], $identifier) === 0;
        if ($match && !$u['is_guest'] && password_verify($body['password'] ?? '', $u['password_hash'])) {
            $state['users'][$id]['last_active_ms'] = now_ms();
            return ['user' => public_user($state['users'][$id]), 'auth_token' => issue_token($state, $id), 'message' => 'Signed in.'];
        }
    }
    throw new ApiError('Wrong email / ID or password.');
}

// Refreshes a live guest session, or starts a new guest with ten days to live.
function guest_session(array &$state, array $body): array {
    $token = $body['auth_token'] ?? null;
    $id = $state['tokens'][$token ?? ''] ?? null;
    if ($id !== null && $state['users'][$id]['is_guest'] && !guest_expired($state['users'][$id])) {
        $state['users'][$id]['last_active_ms'] = now_ms();
        $state['users'][$id]['expires_at_ms'] = now_ms() + GUEST_DAYS * DAY_MS;
        return ['user' => public_user($state['users'][$id]), 'auth_token' => $token];
    }
    $id = new_public_id($state, 'GST');
    $state['users'][$id] = ['public_id' => $id, 'display_name' => trim($body['display_name'] ?? '') ?: 'Guest',
        'is_guest' => true, 'created_ms' => now_ms(), 'last_active_ms' => now_ms(), 'expires_at_ms' => now_ms() + GUEST_DAYS * DAY_MS];
    return ['user' => public_user($state['users'][$id]), 'auth_token' => issue_token($state, $id)];
}

function user_session(array &$state, array $body): array {
    return ['user' => public_user(user_of($state, $body['auth_token'] ?? null))];
}

function share(array &$state, array $body): array {
    $from = user_of($state, $body['auth_token'] ?? null);
    $targetId = strtoupper(trim($body['target_user_id'] ?? ''));
    $target = $state['users'][$targetId] ?? null;
    if ($target === null) throw new ApiError("No user with the ID $targetId.");
    if ($targetId === $from['public_id']) throw new ApiError('You cannot share with yourself.');
    $items = $body['items'] ?? [];
    if (!$items) throw new ApiError('Nothing to share.');
    foreach ($items as $item) {
        $state['shares'][] = ['share_id' => $state['next_share_id']++, 'from_user_id' => $from['public_id'],
            'from_display_name' => $from['display_name'], 'to_user_id' => $targetId,
            'media_id' => (int)$item['media_id'], 'media_type' => $item['media_type'] === 'tv' ? 'tv' : 'movie',
            'title' => $item['title'], 'poster_path' => $item['poster_path'] ?? null,
            'backdrop_path' => $item['backdrop_path'] ?? null, 'release_date' => $item['release_date'] ?? null,
            'vote_average' => (float)($item['vote_average'] ?? 0), 'overview' => $item['overview'] ?? null,
            'note' => ($body['note'] ?? '') !== '' ? $body['note'] : null, 'shared_at' => date('Y-m-d H:i:s')];
    }
    return ['shared_count' => count($items), 'target_user_id' => $targetId, 'target_display_name' => $target['display_name'],
        'message' => 'Shared ' . count($items) . " title(s) with {$target['display_name']}."];
}

function shared_list(array &$state, string $token): array {
    $user = user_of($state, $token);
    $mine = array_values(array_filter($state['shares'], fn($s) => $s['to_user_id'] === $user['public_id']));
    usort($mine, fn($a, $b) => $b['share_id'] <=> $a['share_id']);
    return ['user' => public_user($user), 'items' => $mine];
}

function dismiss(array &$state, array $body): array {
    $user = user_of($state, $body['auth_token'] ?? null);
    $before = count($state['shares']);
    $state['shares'] = array_values(array_filter($state['shares'], fn($s) =>
        !($s['share_id'] === (int)($body['share_id'] ?? 0) && $s['to_user_id'] === $user['public_id'])));
    if (count($state['shares']) === $before) throw new ApiError('No such shared item.');
    return ['message' => 'Removed.'];
}

// ── Update server ──────────────────────────────────────────────────────────

// /update/manifest.json describes the APK that run.sh built for the latest channel and
// /update/app.apk is that file; /update/current/ does the same for the current channel.
function serve_update(string $file): void {
    $channel = str_starts_with($file, 'current/') ? 'current' : 'latest';
    $file = preg_replace('#^current/#', '', $file);
    $apk = glob(getenv('STUB_APK_DIR') . "/$channel/*.apk")[0] ?? null;
    if ($apk === null || !in_array($file, ['manifest.json', 'app.apk'])) {
        http_response_code(404);
        return;
    }
    if ($file === 'app.apk') {
        header('Content-Type: application/vnd.android.package-archive');
        header('Content-Length: ' . filesize($apk));
        readfile($apk);
        return;
    }
    [$code, $name] = explode('-', basename($apk, '.apk'));
    $dir = $channel === 'current' ? 'update/current' : 'update';
    header('Content-Type: application/json');
    header('Cache-Control: no-store');
    echo json_encode([
        'ok' => true, 'package_name' => 'com.aistudio.cinehub.mvis', 'app_name' => 'CineHub',
        'latest_version_code' => (int)$code, 'latest_version_name' => $name,
        'apk_url' => "https://{$_SERVER['HTTP_HOST']}/$dir/app.apk", 'apk_size_bytes' => filesize($apk),
        'sha256' => hash_file('sha256', $apk), 'force_update' => false,
        'release_notes' => 'Faster home rows and a new trailer sheet.', 'updated_at' => date('Y-m-d', filemtime($apk)),
    ], JSON_UNESCAPED_SLASHES);
}
