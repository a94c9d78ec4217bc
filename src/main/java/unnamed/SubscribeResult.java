/*
 * Exposes a finished subscription's details through the mapper that created it.
 */
package unnamed;

final class SubscribeResult {
    final SubscribeMapper mapper;
    SubscribeResult(SubscribeMapper subscribeMapper) {
        mapper = subscribeMapper;
    }
}
