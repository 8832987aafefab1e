package unnamed

class RewardEvent(val tag: String?, val extra: Any?)
